package net.brinenor.tracking.android;

/**
 * An empty class with no fields, constructors or methods declared.
 */
final class Stub {
}
