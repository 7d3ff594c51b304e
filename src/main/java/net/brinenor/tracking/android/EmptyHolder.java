/*
 * Declares a package-private final class with no members.
 */
package net.brinenor.tracking.android;

final class EmptyHolder {
}
