/**
 * Stand-in for Firebase Storage's StorageMetadata: what an upload says about the object. The
 * stand-in stores the bytes only; the object's name already says what it holds.
 */
package com.google.firebase.storage;

public class StorageMetadata {

    final String contentType;

    private StorageMetadata(String contentType) {
        this.contentType = contentType;
    }

    public static class Builder {

        private String contentType;

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(contentType);
        }
    }
}
