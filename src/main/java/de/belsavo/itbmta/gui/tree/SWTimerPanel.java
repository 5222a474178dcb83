/*
 * Shows an SWTimer's duration and its Start, Pause and Stop buttons, and keeps both up to date.
 * The buttons call the public start, pause and stop methods, which change the SWTimer, refresh the
 * panel and repaint the tree. A one-second Swing timer refreshes the panel only between addNotify
 * and removeNotify, so it runs only while the panel is shown.
 */
package de.belsavo.itbmta.gui.tree;

import de.belsavo.itbmta.gui.TcTree;

import renvelia.gui.Localizer;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * The stopwatch control of a test case: the elapsed time and Start, Pause and Stop buttons. Every change is shown
 * in the test case tree at once (clock icon and highlight of a running timer).
 */
public class SWTimerPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private final SWTimer timer;
    private final JLabel timeLabel = new JLabel();
    private final JButton startButton = new JButton(Localizer.i18n(Localizer.Scope.MAIN, "menubar.menu.timing.start"));
    private final JButton pauseButton = new JButton(Localizer.i18n(Localizer.Scope.MAIN, "menubar.menu.timing.pause"));
    private final JButton stopButton = new JButton(Localizer.i18n(Localizer.Scope.MAIN, "menubar.menu.timing.stop"));

    /** updates the shown time while the panel is displayed */
    private final Timer ticker = new Timer(1000, new ActionListener() {
        // A javax.swing.Timer fires on the event dispatch thread, so refresh can update the label
        // and buttons directly.
        @Override
        public void actionPerformed(ActionEvent e) {
            refresh();
        }
    });

    /**
     * Created through SWTimer.getPanel; the last refresh shows the current state before the first
     * tick.
     */
    SWTimerPanel(SWTimer timer) {
        super(new FlowLayout(FlowLayout.LEFT));
        this.timer = timer;
        add(timeLabel);
        add(startButton);
        add(pauseButton);
        add(stopButton);
        startButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                start();
            }
        });
        pauseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                pause();
            }
        });
        stopButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                stop();
            }
        });
        refresh();
    }

    /** Starts or resumes the timer. */
    public void start() {
        timer.start();
        changed();
    }

    public void pause() {
        timer.pause();
        changed();
    }

    /** Stops the timer and keeps the duration. */
    public void stop() {
        timer.stop();
        changed();
    }

    private void changed() {
        refresh();
        TcTree.getInstance().repaint();
    }

    private void refresh() {
        // Hours do not wrap. For example, 3,725,400 ms is 3725 s, which gives 3725/3600 = 1,
        // 3725/60 % 60 = 2 and 3725 % 60 = 5, shown as 1:02:05.
        long seconds = timer.getMsecValue() / 1000;
        timeLabel.setText(String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        // Start is enabled when stopped or paused, Pause only while running unpaused, and Stop
        // while started, including while paused.
        startButton.setEnabled(!timer.isRunning() || timer.isPaused());
        pauseButton.setEnabled(timer.isRunning() && !timer.isPaused());
        stopButton.setEnabled(timer.isRunning());
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Refreshes at once so the time shown is current when the panel appears, not a second
        // later.
        refresh();
        ticker.start();
    }

    @Override
    public void removeNotify() {
        // Stops the ticker so a panel that is no longer shown does not keep refreshing.
        ticker.stop();
        super.removeNotify();
    }
}
