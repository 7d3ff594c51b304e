package net.brinenor.tracking.android;

final class Validator {

  // Checks the first four values.
  static boolean areAllValid(double... values) {
    // Returns false at the first value ConfigResultHandler.isInRange rejects; values after the fourth are never
    // looked at.
    for (int i = 0; i < 4; i++) {
      if (!ConfigResultHandler.isInRange(values[i])) {
        return false;
      }
    }
    return true;
  }

  static boolean isValidPrice(double price) {
    return 0 <= price && 9999999.99D >= price;
  }
}
