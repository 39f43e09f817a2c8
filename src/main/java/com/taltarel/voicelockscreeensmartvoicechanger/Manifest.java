package com.taltarel.voicelockscreeensmartvoicechanger;

/**
 * Shadows android.Manifest inside this package, which is why the framework permissions are written
 * fully qualified elsewhere.
 */
public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.taltarel.voicelockscreeensmartvoicechanger.permission.C2D_MESSAGE";

        /**
         * Signature permission that the screens' voice-command receivers require of the sender.
         */
        public static final String VOICE_COMMAND = "com.taltarel.voicelockscreeensmartvoicechanger.permission.VOICE_COMMAND";
    }

}
