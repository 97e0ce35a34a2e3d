/*
 * Null checks return the checked value so they can be used inline. On null they throw
 * NullPointerException with no message, with String.valueOf of the message, or with a message
 * built by format.
 */
package com.garrinix.carbon.utils;

public final class Preconditions {

  private Preconditions() {}

  public static <T> T checkNotNull(T t) {
    if (t == null) {
      throw new NullPointerException();
    } else {
      return t;
    }
  }

  public static <T> T checkNotNull(T t, Object msg) {
    if (t == null) {
      throw new NullPointerException(String.valueOf(msg));
    } else {
      return t;
    }
  }

  public static <T> T checkNotNull(T t, String format, Object... args) {
    if (t == null) {
      throw new NullPointerException(format(format, args));
    } else {
      return t;
    }
  }

  /**
   * Replaces each %s in order with the next argument, appends any surplus arguments in brackets,
   * and leaves surplus placeholders as text. For example, format("a %s b", 1, 2) gives "a 1 b [2]"
   * and format("%s and %s", 1) gives "1 and %s". A null template becomes "null".
   */
  static String format(String template, Object... args) {
    template = String.valueOf(template);
    StringBuilder builder = new StringBuilder(template.length() + 16 * args.length);
    int templateStart = 0;
    int i = 0;
    while (i < args.length) {
      int placeholderStart = template.indexOf("%s", templateStart);
      if (placeholderStart == -1) {
        break;
      }
      builder.append(template.substring(templateStart, placeholderStart));
      builder.append(args[i++]);
      templateStart = placeholderStart + 2;
    }

    builder.append(template.substring(templateStart));
    if (i < args.length) {
      builder.append(" [");
      builder.append(args[i++]);

      while (i < args.length) {
        builder.append(", ");
        builder.append(args[i++]);
      }

      builder.append(']');
    }

    return builder.toString();
  }
}
