/*
 * Declares an empty final class with no fields or methods.
 */
package net.brinenor.tracking.android;

final class Placeholder {
}
