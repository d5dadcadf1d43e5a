package com.cynedor.ui;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.cynedor.util.Duration;

/**
 * Spinner for numbers and durations. A SpinnerNumberModel gets a digits-only
 * editor, a StepSpinnerModel (minutes:seconds) the duration editor, other models
 * a plain editable field. The spinner notes whether its value changed (dirty).
 */
public class NumberSpinner extends JSpinner {

    /** values given as text are converted for the model */
    private boolean customModel;
    /** the value changed since the flag was last set */
    private boolean dirty;
    /** the user may not change the value */
    private boolean locked;

    /** A spinner of whole numbers from 0. */
    public NumberSpinner() {
        this(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
    }

    public NumberSpinner(SpinnerModel model) {
        super(model);
        if (model instanceof StepSpinnerModel) {
            ((StepSpinnerModel) model).setSpinner(this);
        }
        addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                dirty = true;
            }
        });
    }

    @Override
    protected JComponent createEditor(SpinnerModel model) {
        if (model instanceof StepSpinnerModel) {
            NumericSpinnerEditor editor = new NumericSpinnerEditor(this);
            editor.getTextField().setEditable(true);
            return editor;
        }
        if (model instanceof SpinnerNumberModel) {
            return new DigitSpinnerEditor(this);
        }
        JSpinner.DefaultEditor editor = new JSpinner.DefaultEditor(this);
        editor.getTextField().setEditable(true);
        editor.getTextField().setHorizontalAlignment(JFormattedTextField.RIGHT);
        return editor;
    }

    /** Whether values given as text are converted to the model's type. */
    public void setCustomModel(boolean customModel) {
        this.customModel = customModel;
    }

    /** Sets the value; with a custom model a text becomes a duration or a number. */
    @Override
    public void setValue(Object value) {
        if (customModel && value instanceof String && getModel() instanceof StepSpinnerModel) {
            value = new Duration((String) value);
        }
        super.setValue(value);
    }

    public boolean isDirty() {
        return dirty;
    }

    /** Sets the changed flag, e.g. false after loading a value. */
    public void setActive(boolean dirty) {
        this.dirty = dirty;
    }

    /** Whether the user may change the value (typing and arrows). */
    public void setAdjustable(boolean adjustable) {
        this.locked = !adjustable;
        JFormattedTextField field = getTextField();
        if (field != null) {
            field.setEditable(adjustable);
        }
        for (int i = 0; i < getComponentCount(); i++) {
            if (getComponent(i) != getEditor()) {
                getComponent(i).setEnabled(adjustable && isEnabled());
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (locked) {
            setAdjustable(false);
        }
    }

    /** Space left and right of the value in the editor field. */
    public void setGap(int gap) {
        JFormattedTextField field = getTextField();
        if (field != null) {
            field.setMargin(new Insets(0, gap, 0, gap));
        }
    }

    /** Sets the font of the spinner and of its editor field. */
    @Override
    public void setFont(Font font) {
        super.setFont(font);
        JFormattedTextField field = getTextField();
        if (field != null && font != null) {
            field.setFont(font);
        }
    }

    /** Readies the editor of a table cell: the value is selected for typing over. */
    public void prepareEditor() {
        JFormattedTextField field = getTextField();
        if (field != null) {
            SwingUtilities.invokeLater(new SelectAllTask(this, field));
        }
    }

    private JFormattedTextField getTextField() {
        JComponent editor = getEditor();
        if (editor instanceof JSpinner.DefaultEditor) {
            return ((JSpinner.DefaultEditor) editor).getTextField();
        }
        return null;
    }
}
