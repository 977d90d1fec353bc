package com.renrerel;

public final class R {
  private R() {
    // This should never be instantiated
  }
}
