/*
 * A static block adds one AWT listener for the whole JVM; it runs when Dialogs is first used,
 * which is when a test first clears messages. Each opened JDialog is taken to hold a JOptionPane
 * as its first content child. The listener records that pane's message as text and then closes the
 * dialog.
 */
package fingerprint;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Closes each JOptionPane dialog as it shows and records its message. */
class Dialogs {

    static final List<String> messages = new CopyOnWriteArrayList<>();

    static {
        Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
            if (event.getID() == WindowEvent.WINDOW_OPENED && event.getSource() instanceof JDialog) {
                JDialog dialog = (JDialog) event.getSource();
                messages.add(String.valueOf(((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage()));
                // Disposing after the opened event lets a modal dialog's caller go on without
                // anyone clicking.
                SwingUtilities.invokeLater(dialog::dispose);
            }
        }, AWTEvent.WINDOW_EVENT_MASK);
    }
}
