package com.syvitia.sdk.notification;

/**
 * A named notification posted through IGGNotificationCenter, with an optional payload.
 */
public class IGGNotification {
    /**
     * Both fields are final, so a notification cannot change once it is built.
     */
    private final String name;
    private final Object object;

    /**
     * No payload, so getObject returns null.
     */
    public IGGNotification(String name) {
        this(name, null);
    }

    public IGGNotification(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    public String getName() {
        return name;
    }

    public Object getObject() {
        return object;
    }
}
