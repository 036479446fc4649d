// Small working replacement of the maker's shared message texts, written from their callers.
package io.toro.coder.messages;

public final class Messages {
    private Messages() {
    }

    public static String cannotBeBlank(String what) {
        return String.format("%s cannot be blank", what);
    }

    public static String maximumLengthIs(int length) {
        return String.format("Maximum length is %d characters", length);
    }
}
