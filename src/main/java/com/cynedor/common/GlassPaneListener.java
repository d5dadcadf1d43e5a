package com.cynedor.common;

import com.cynedor.action.ActionRequest;

/**
 * A view registered with the application frame that enables and carries out
 * the frame's commands while it is shown.
 */
public interface GlassPaneListener {

    /**
     * Sets whether the request's command is enabled for this view.
     * @return true if the view is the one the command is meant for
     */
    boolean updateState(ActionRequest request);

    /**
     * Carries out the request's command.
     * @return true if the view handled the command
     */
    boolean handleAction(ActionRequest request);
}
