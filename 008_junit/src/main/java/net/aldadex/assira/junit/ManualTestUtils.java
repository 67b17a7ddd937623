package net.aldadex.assira.junit;

public final class ManualTestUtils {

    private ManualTestUtils() {

    }

    /**
     * Thread.sleep without the checked exception. An interrupt ends the sleep early and is kept
     * set on the thread.
     */
    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException cause) {
            // Catching the exception cleared the interrupt flag; setting it again lets callers see
            // the interrupt.
            Thread.currentThread().interrupt();
        }
    }

}
