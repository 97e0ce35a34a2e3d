/*
 * Holds the version-check answer: whether an update exists, whether it must be installed, and the
 * dialog's title and message. There are no setters or constructor arguments, so the fields keep
 * their defaults (false, null) unless something fills them reflectively.
 */
package com.garrinix.carbonupdater;

final class UpdateConfig {
    private boolean updateAvailable;
    private boolean forceUpdate;

    private String title;
    private String message;

    final boolean isUpdateAvailable() {
        return updateAvailable;
    }

    final boolean isForceUpdate() {
        return forceUpdate;
    }

    final String getTitle() {
        return title;
    }

    final String getMessage() {
        return message;
    }

    @Override
    public final String toString() {
        return "UpdateConfig{" +
                "updateAvailable=" + updateAvailable +
                ", forceUpdate=" + forceUpdate +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
