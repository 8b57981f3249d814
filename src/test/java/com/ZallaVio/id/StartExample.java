package com.ZallaVio.id;

import org.junit.Test;

/**
 * The start: Robolectric creates the application and the launcher activity from the launcher
 * intent; then, as Unity's scripts would, this calls GetLanguage and GetLocale and prints their
 * answers and each message sent to Unity. Run it with mvn -B -ntp test -Dtest=StartExample.
 */
public class StartExample extends PluginTestBase {
    @Test
    public void start() {
        System.out.println("Started " + activity.getClass().getName() + " in " + activity.getApplication().getClass().getName());
        // GetLanguage and GetLocale give the default locale's language and country, e.g. en and
        // US.
        System.out.println("GetLanguage: " + activity.GetLanguage());
        System.out.println("GetLocale: " + activity.GetLocale());
        // Messages sent to Unity during startup.
        for (String message : unityMessages())
            System.out.println("To Unity: " + message);
    }
}
