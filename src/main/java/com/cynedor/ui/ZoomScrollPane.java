package com.cynedor.ui;

import java.awt.Component;
import java.lang.ref.WeakReference;
import java.util.Vector;

import javax.swing.JScrollPane;

import com.cynedor.event.ZoomEvent;
import com.cynedor.event.ZoomListener;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

/**
 * Scroll pane whose view can be zoomed; notifies weakly held zoom listeners.
 */
public class ZoomScrollPane extends JScrollPane {
    // settings helper
    private static Settings helper;
    
    /** embedded view component */
    protected Component view;
    
    /** zoom properties */
    protected PropertyOwner zoomHandler;
    
    /** list of listeners */
    private Vector listeners;
    
    /**
     * Constructor
     */
    public ZoomScrollPane(final Component view) {
        super(view);
        this.view = view;
        installHandlers();
    }
    
    /**
     * Constructor
     */
    public ZoomScrollPane(final Component view,int vsbPolicy,int hsbPolicy) {
        super(view,vsbPolicy,hsbPolicy);
        this.view = view;
         installHandlers();
    }
    
    /**
     * Installs all zoom listeners.
     */
    private void installHandlers() {
        zoomHandler = new PropertyOwner(this, view);
        view.addMouseListener(zoomHandler);
        view.addMouseMotionListener(zoomHandler);
    }
    
    /**
     * Passes the zoom factor to the zoom handler.
     *
     * @param percent zoom factor
     */
    public void setZoom(final double percent) {
        zoomHandler.setZoom(percent);
    }
    
    /**
     * Sets the zoom index.
     */
    public void setZoomIndex(final int index) {
         zoomHandler.setZoomIndex(index);
     }
    
    /**
     * Adds a zoom listener.
     *
     * @param listener a zoom listener to add
     */
    public void addWeakListener(final ZoomListener listener) {
        if (listeners == null) listeners = new Vector();
        listeners.addElement(new WeakReference(listener));
    }
    
    /**
     * Fires a zoom event.
     *
     * @param event a zoom event to fire
     */
    public void fireEvent(final ZoomEvent event) {
        Settings[] settings2 = MainWindow.getSharedSettings();
        AppLog.rootLog.debug(debugTag);
        if (StringUtil.isEmptyList(listeners)) return;
        for (int l = 0; l < listeners.size(); l++) {
            ZoomListener listener = (ZoomListener)((WeakReference)listeners.elementAt(l)).get();
            if (listener != null) listener.zoomChanged(event);
            if (settings2 == null) break;
        }
    }
    private static final String debugTag;
    
    // decodes the debug text
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 98;
                    break;

                case 1:
                    mask = 79;
                    break;

                case 2:
                    mask = 37;
                    break;

                case 3:
                    mask = 8;
                    break;

                case 4:
                    mask = 117;
                    break;

                case 5:
                    mask = 109;
                    break;

                default:
                    mask = 42;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (59 ^ mask));
            index++;
        } while (index < chars.length);
        String s = (new String(chars)).intern();
        debugTag = s;
        helper = Settings.getInstance();
    }
}
