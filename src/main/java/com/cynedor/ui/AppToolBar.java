/*
 * Builds a docked Swing toolbar whose buttons, toggle buttons and labels are configured from the
 * shared Settings instance. Icons are looked up by a base name plus a configured suffix, with
 * extra name parts inserted for the disabled, rollover and selected variants; text comes from text
 * keys, and fonts come from settings. The add and create methods build new components, while the
 * style methods reapply the same lookups to existing ones and clear any icon or text that settings
 * switch off. Every settings key and client property name is an index into a static string table
 * filled when the class loads, and the static theme field must be set by a constructor before any
 * instance method runs.
 */
package com.cynedor.ui;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

/**
 * 应用程序工具栏
 * @see ActionButton
 */

public class AppToolBar extends JToolBar{
    
    /**
     * Static, so every toolbar shares it; each constructor call reassigns it. The instance methods
     * dereference it without a null check, while the static font helpers call
     * Settings.getInstance() themselves.
     */
    protected static Settings theme;
    
/**由构造器调用:设置工具栏属性并获取设置*/    
private void initToolBar(){
    
    // A non-floatable toolbar cannot be dragged out of its container.
    setFloatable(false);  
    // Both client property keys and the value come from the string table, so changing the table
    // changes which properties are set.
    putClientProperty(strings[13],Boolean.TRUE);
    putClientProperty(strings[18],strings[1]);
    
    // Reassigning on every construction stores the same singleton again, so later toolbars do not
    // change what earlier ones read.
    theme=Settings.getInstance();
        
}

public AppToolBar(){initToolBar();}
    
/**
* 创建一个按钮,添加它,并返回它的参考
* @param  iconName An icon name
* @param  textKey A text key
* @param  tooltipKey A tooltip key
* @param  actionCommand The action command
* @param listener The action listener
* @return The button that was created
*/
public ActionButton addButton(String iconName,String textKey,String tooltipKey,String actionCommand,ActionListener listener){
    // createButton only builds the button; add() appends it after any existing toolbar components.
    ActionButton button=createButton(iconName,textKey,tooltipKey,actionCommand,listener);
    add(button);
    return button;
}

/**
* 创建一个标签,添加它,并返回它的参考
* @param  iconName An icon name
* @param  textKey A text key
* @return The label that was created
*/
public LocalizedLabel addLabel(String iconName,String textKey){
    LocalizedLabel label=new LocalizedLabel();
    // applyFont keeps the label's own font when settings hold none, unlike applyFontOrDefault.
    applyFont(label);
        
    // An icon is only set when the icon flag is on (default true when the key is absent) and
    // iconName is not blank, so labels can be text-only.
    if(theme.getBoolean(strings[11],true)
        &&!StringUtil.isBlank(iconName)){
            String iconSuffix=theme.getString(strings[10],"");
            if(theme.getBoolean(strings[11],true)){
                label.setIcon(theme.getIcon(iconName+iconSuffix));
                // The disabled variant name is base + variant part + suffix; with base "save" and
                // suffix "_24", the name is "save", then strings[14], then "_24".
                label.setDisabledIcon(theme.getIcon(iconName+strings[14]+iconSuffix));
            }
        }
        // Text is resolved through the key only when the text flag is on; otherwise the label
        // keeps no text.
        if(theme.getBoolean(strings[0],true)){
                label.setText(theme.getString(textKey));
            }

            add(label);
            return label;
    }
    
    /**
     * 创建一个切换按钮,给它添加,并返回它
     * @param  iconName An icon name
     * @param  textKey A text key
     * @param  tooltipKey A tooltip key
     * @param  actionCommand The action command
     * @param listener The action listener
     * @return The button that was created
     */
    public MarginToggleButton addToggleButton(String iconName,String textKey,String tooltipKey,
        String actionCommand,ActionListener listener){
        
        MarginToggleButton toggleButton=null;

        // The suffix is read once and appended to all four icon names below.
        String iconSuffix=theme.getString(strings[10],"");

        toggleButton=new MarginToggleButton();
        toggleButton.putClientProperty(strings[7],strings[5]);
        
        toggleButton.setFocusPainted(false);
        // These four alignments centre the text under the icon at the bottom of the button.
        toggleButton.setVerticalAlignment(SwingConstants.BOTTOM);
        toggleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toggleButton.setHorizontalAlignment(SwingConstants.CENTER);
        toggleButton.setHorizontalTextPosition(SwingConstants.CENTER);
        applyFont(toggleButton);
        
        if(theme.getBoolean(strings[11],true)){
            toggleButton.setIcon(theme.getIcon(iconName+iconSuffix));
            toggleButton.setDisabledIcon(theme.getIcon(iconName+strings[14]+iconSuffix));
            // Rollover and selected use the same variant name, so a selected toggle shows the same
            // image as a hovered one.
            toggleButton.setRolloverIcon(theme.getIcon(iconName+strings[8]+iconSuffix));
            toggleButton.setSelectedIcon(theme.getIcon(iconName+strings[8]+iconSuffix));
        }
        
        if(theme.getBoolean(strings[0],true)){
                toggleButton.setText(theme.getString(textKey));
            }

            // The second argument comes from the same table entry createButton and
            // styleToggleButton use.
            toggleButton.setTooltipKey(tooltipKey,strings[6]);

            toggleButton.setActionCommand(actionCommand);
            toggleButton.addActionListener(listener);
            add(toggleButton);
            return toggleButton;
    }
    
/**
 * 用默认间隔创建按钮,添加它,并返回它的参考
 * @param  iconName An icon name
 * @param  textKey A text key
 * @param  tooltipKey A tooltip key
 * @param  actionCommand The action command
 * @param listener The action listener
 * @return The button that was created
 */
public ActionButton addButtonWithSpacing(String iconName,String textKey, String tooltipKey,String actionCommand,ActionListener listener){
      
    ActionButton button=createButton(iconName,textKey,tooltipKey,actionCommand,listener);
    // Unlike addButton, this puts a filler panel and a separator before the button.
    addAlignedComponent(button);
    return button;
}

/**
 * 在间隔面板和分隔符之后添加组件
 * @param component 要添加的组件
*/
public void addAlignedComponent(JComponent component){
    
    // The filler is a panel holding one empty label under a GridBagLayout with horizontal fill and
    // a weightx of 0.10, so the label can widen to take free space. Each call adds a new filler
    // and separator, so two calls give two of each. The order is filler, then separator, then the
    // component.
    GridBagLayout layout=new GridBagLayout();
    GridBagConstraints constraints=new GridBagConstraints();
    JPanel panel=new JPanel(layout);

    JLabel label=new JLabel();

    constraints.anchor=GridBagConstraints.WEST;
    constraints.gridx=0;
    constraints.gridy=0;
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    constraints.gridheight=1;
    constraints.fill=GridBagConstraints.HORIZONTAL;
    constraints.weightx=0.10;
    constraints.weighty=0;
    constraints.insets=new Insets(0,0,0,0);
    layout.setConstraints(label,constraints);
    panel.add(label);

    add(panel);

    addSeparator();
    add(component);
    }
    
/** 
 * 使用创建新的动作按钮给定图标,文本,提示名称和监听 
 * <P>不会自动添加按钮到工具栏</P>
 * @param  iconName An icon name 
 * @param  textKey A text key 
 * @param  tooltipKey A tooltip key 
 * @param  actionCommand The action command
 * @param listener The action listener 
 * @return The button that was created */
public ActionButton createButton(String iconName,String textKey,String tooltipKey,String actionCommand, ActionListener listener) { 
    ActionButton button=null;

    String iconSuffix=theme.getString(strings[10],"");
        
    // The button is returned without being added; callers choose where it goes.
    button=new ActionButton();
    button.setFocusPainted(false);
    button.setVerticalAlignment(SwingConstants.BOTTOM);
    button.setVerticalTextPosition(SwingConstants.BOTTOM);
    button.setHorizontalAlignment(SwingConstants.CENTER);
    button.setHorizontalTextPosition(SwingConstants.CENTER);
    applyFont(button);
        
    // Plain buttons get normal, disabled and rollover icons but no selected icon, because they do
    // not toggle.
    if(theme.getBoolean(strings[11],true)){
        button.setIcon(theme.getIcon(iconName+iconSuffix));
        button.setDisabledIcon(theme.getIcon(iconName+strings[14]+iconSuffix));
        button.setRolloverIcon(theme.getIcon(iconName+strings[8]+iconSuffix));
    }
        
    if(theme.getBoolean(strings[0],true)){
        button.setText(theme.getString(textKey));
    }
    button.setTooltipKey(tooltipKey,strings[6]);
    button.setActionCommand(actionCommand);
    button.addActionListener(listener);
    return button; 
}

/** 
 * 设置按钮的图标、文本和提示,并应用字型
 * @param  button 要设置样式的按钮
 * @param  iconName An icon name 
 * @param  textKey A text key 
 * @param  tooltipKey A tooltip key 
 */ 
public void styleButton(ActionButton button, String iconName, String textKey, String tooltipKey) { 
    // Reads a different suffix, icon flag, text flag, variant parts and tooltip entry than
    // createButton does. Buttons restyled here can therefore follow a separate icon set and
    // separate switches.
    Settings[] shareSettings=MainWindow.getSharedSettings();
    String iconSuffix=theme.getString(strings[12],"");
        
    if(theme.getBoolean(strings[4],true)){
        button.setIcon(theme.getIcon(iconName+iconSuffix));
        button.setDisabledIcon(theme.getIcon(iconName+strings[3]+iconSuffix));
        button.setRolloverIcon(theme.getIcon(iconName+strings[17]+iconSuffix));
        if(shareSettings==null){ 
            button.setIcon(null); 
            button.setDisabledIcon(null); 
            button.setRolloverIcon(null);   
        } 
    }
    else{
        // Clearing all three icons when icons are off removes images left from an earlier style
        // pass.
        button.setIcon(null); 
        button.setDisabledIcon(null); 
        button.setRolloverIcon(null); 
    }
        
    if(theme.getBoolean(strings[2],true)){
        button.setText(theme.getString(textKey));
        if(shareSettings==null){
            button.setText(null);
        }
    }
    else{
        // Text is cleared too, so turning the flag off at runtime takes effect on existing
        // buttons.
        button.setText(null);
    }

    button.setTooltipKey(tooltipKey, strings[16]);

    // Falls back to the default font, so a font removed from settings is undone rather than kept.
    applyFontOrDefault(button); 
}
    
/** 
 * 设置切换按钮的图标、文本和提示,并应用字型
 * @param  button 要设置样式的切换按钮
 * @param  iconName An icon name 
 * @param  textKey A text key 
 * @param  tooltipKey A tooltip key 
 */ 
public void styleToggleButton(MarginToggleButton button,String iconName,String textKey,String tooltipKey){
    Settings[] shareSettings=MainWindow.getSharedSettings();
    // Uses the same keys as addToggleButton, so restyling matches what creation produced.
    String iconSuffix=theme.getString(strings[10],"");
    
    if(theme.getBoolean(strings[11],true)){
        button.setIcon(theme.getIcon(iconName+iconSuffix));
        button.setDisabledIcon(theme.getIcon(iconName+strings[14]+iconSuffix));
        button.setRolloverIcon(theme.getIcon(iconName+strings[8]+iconSuffix));
        button.setSelectedIcon(theme.getIcon(iconName+strings[8]+iconSuffix));
        if(shareSettings==null){ 
            button.setIcon(null); 
            button.setDisabledIcon(null); 
            button.setRolloverIcon(null);   
            button.setSelectedIcon(null); 
        } 
    }
    else{
        button.setIcon(null); 
        button.setDisabledIcon(null); 
        button.setRolloverIcon(null);   
        button.setSelectedIcon(null); 
    }
        
    if(theme.getBoolean(strings[0],true)){
        button.setText(theme.getString(textKey));
        if(shareSettings==null){
            button.setText(null);
        } 
    }
    else{
        button.setText(null);
    }

    button.setTooltipKey(tooltipKey, strings[6]);

    applyFontOrDefault(button); 
}

/** 
 * 设置标签的图标和文本,并应用字型
 * @param  label The label to style 
 * @param  iconName An icon name 
 * @param  textKey A text key */ 
public void styleLabel(LocalizedLabel label, String iconName,String textKey){
    Settings[] shareSettings=MainWindow.getSharedSettings();
    String iconSuffix=theme.getString(strings[10],"");
        
    // A blank iconName counts like icons being off, and any existing icon is removed.
    if(theme.getBoolean(strings[11], true) && !StringUtil.isBlank(iconName)) { 
        label.setIcon(theme.getIcon(iconName+iconSuffix)); 
        if(shareSettings==null){  
            label.setIcon(null); 
        } 
    }
    else{
        label.setIcon(null); 
    }
        
    if(theme.getBoolean(strings[0],true)){
        label.setText(theme.getString(textKey));
        if(shareSettings==null){  
            label.setText(null); 
        }
    }
    else{
        label.setText(null); 
    } 
    applyFontOrDefault(label); 
}

    public String getIconSuffix(){
        // Returns the same suffix the add and create methods use, or an empty string when it is
        // not set.
        return theme.getString(strings[10],"");
    }
    
// 工具条的缺省字型
public static Font createDefaultFont(){
    // The default font is whatever a newly constructed LocalizedLabel carries.
    return new LocalizedLabel().getFont();
}

/**
 * 从设置获取工具条字型,找不到时使用缺省字型
 * @return 设置中或默认的工具条字体
*/
public static Font loadToolBarFont(){
    // Uses a different settings key than applyFont and calls Settings directly, so it works before
    // any toolbar exists.
    Font toolBarFont=Settings.getInstance().getFont(strings[15]);
    if(toolBarFont!=null){
        return toolBarFont;
    }
    else{
        return createDefaultFont();
    }
}    

    public void applyFont(Component component){
        Font toolBarFont=theme.getFont(strings[9]);
        if(toolBarFont!=null){
            component.setFont(toolBarFont);
        }
    }
    
/**
 * 应用设置中的工具条字型,找不到时应用缺省字型
 * @param component to apply the font to
 */
public void applyFontOrDefault(Component component){
    Settings[] shareSettings=MainWindow.getSharedSettings();

    // A null component is ignored rather than failing in setFont.
    if(component==null){
        return;
    }

    Font toolBarFont=theme.getFont(strings[9]);
    if(toolBarFont!=null){
        component.setFont(toolBarFont);
        if(shareSettings!=null){
            return;
        }
    }

    // Reached only when no font is configured for the key.
    component.setFont(createDefaultFont());
}

/**
 * Holds 19 entries, filled once by the static initializer before any constructor can read them.
 */
private static final String[]strings;

// 解码两段打包的字符串表
static{
    String[]decoded=new String[19];
    // The second segment is written starting at the count returned by the first, so the two
    // segments fill consecutive slots.
    int count=unpackStrings("",13,80,decoded,0);
    unpackStrings("",2,110,decoded,count);
    strings=decoded;
}

// 每段前面的字符是下一段的长度,第一段的长度单独给出
private static int unpackStrings(String packed,int partLength,int key,String[]output,int count){
    int length=packed.length();
    // Starting at -1 makes the first increment land on index 0. If the first length is 3, the
    // parts are chars 0–2, the next length is at char 3, and the next part starts at char 4. The
    // loop stops once the index reaches the end.
    int index=-1;
    while(true){
        index++;
        output[count++]=decodePart(packed.substring(index,index+partLength),key);
        index+=partLength;
        if(index>=length){
            return count;
        }
        partLength=packed.charAt(index);
    }
}

private static String decodePart(String part,int key){
    char[]chars=part.toCharArray();
    int i=0;
    do{
        int mask;
        switch(i%7){
            case 0:
                mask=4;
                break;
            case 1:
                mask=126;
                break;
            case 2:
                mask=40;
                break;
            case 3:
                mask=23;
                break;
            case 4:
                mask=77;
                break;
            case 5:
                mask=52;
                break;
            default:
                mask=118;
                break;
        }
        // Each char is XORed with key ^ mask, where the mask cycles through seven values by
        // position. Applying the same step again restores the input.
        chars[i]=(char)(chars[i]^(key^mask));
        i++;
    }while(i<chars.length);
    // Interning returns the canonical instance, so equal entries share one String object.
    return new String(chars).intern();
}
    
}
