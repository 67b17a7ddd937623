package net.aldadex.assira.awt;

import java.applet.Applet;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import net.aldadex.assira.events.Events;
import net.aldadex.assira.trace.LoggerUtils;

import org.slf4j.Logger;

/**
 * A helper class for asynchronous and synchronous AWT invocations
 */
public final class AWTInvoker {

    private static final Logger LOGGER = LoggerUtils.getLogger();

    private AWTInvoker() {}

    /**
     * Runs the action in the AWT Dispatcher thread asynchronously or when in sync mode synchronously.
     *
     * @param sync determines if the invocation should be done synchronously
     * @param action the action to be performed in the AWT Dispatcher thread.
     * @param handler failure handler
     */
    public static void run(boolean sync, Runnable action, Consumer<? super Events.Failure> handler) {
        // Exceptions from the action go to the handler on the dispatch thread, so invokeAndWait
        // never reports them as an InvocationTargetException.
        Runnable runnable = () -> {
            try {
                action.run();
            } catch(Exception e) {
                handler.accept(Events.failure(e));
            }
        };

        try {
            if(sync) {
                // Calling invokeAndWait from the dispatch thread itself throws an Error, so the
                // action runs directly there instead.
                if(EventQueue.isDispatchThread())
                    runnable.run();
                else
                    SwingUtilities.invokeAndWait(runnable);
            } else {
                SwingUtilities.invokeLater(runnable);
            }
        } catch(InterruptedException cause) {
            // An interrupt while waiting goes to the handler and is not rethrown.
            handler.accept(Events.failure(cause));
        } catch(InvocationTargetException cause) {
            // The wrapper catches every Exception, so only an Error thrown by the action can
            // arrive here, and it is treated as fatal.
            throw new AssertionError("FATAL ERROR", cause);
        }
    }

    /**
     * Runs the action in the AWT Dispatcher thread asynchronously or when in sync mode synchronously.
     *
     * @param sync determines if the invocation should be done synchronously
     * @param action the action to be performed in the AWT Dispatcher thread.
     */
    public static void run(boolean sync, Runnable action) {
        run(sync, action, errors -> LOGGER.error("Unexpected exception in AWT thread. Action: " + action, errors.cause()));
    }

    /**
     * Runs the specified applet in a newly created frame.
     *
     * @param applet the applet
     * @param title the title of the frame
     * @param width the width of the frame
     * @param height the height of the frame
     *
     * @return the frame
     */
    public static Window runApplet(final Applet applet, final String title, final int width, final int height) {
        Frame frame = new Frame(title);
        // The frame is 16 by 36 pixels larger than the requested applet area, e.g. 400x300 gives a
        // 416x336 frame.
        frame.setSize(width + 16, height + 36);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                // Closing the frame stops and destroys the applet, then exits the whole JVM.
                System.exit(0);
            }
        });
        frame.add(applet);

        // The applet is initialised before the frame is shown and started only after it is
        // visible.
        applet.init();
        frame.validate();
        frame.setVisible(true);
        applet.start();
        return frame;
    }

}
