package com.cynedor.radial;

import com.cynedor.hyperbolic.ChartCanvas;
import com.cynedor.hyperbolic.Complex;
import com.cynedor.hyperbolic.Geodesics;
import com.cynedor.tree.core.ItemComparator;
import com.cynedor.tree.core.QuickSorter;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

public class RadialTreePanel extends JPanel
    implements MouseListener, MouseMotionListener, TreeModelListener
{

    private transient OutlineNode rootNode;
    /** The depth of the tree below the root node. */
    private transient int maxDepth;
    /*
     * The number of descendants of the root node.
     */
    private transient int leafCount;
    /** The arc to which angles are fixed in the transform plane. */
    private transient double unitArc;
    /** The radius from which the radius of each level is derived. */
    private transient double ringRadius;

    /** The size of the widget at the last paint.*/
    private transient Dimension size;

    /** The focus of the canvas at the end of the previous drag. */
    private transient Complex clickPoint;
    /** The dyanmic focus of the canvas during a drag. */
    private transient Complex dragFocus;

    private transient Complex focusInv;
    private transient Complex dragPos;
    /** Whether or not the focus must be applied to the nodes. */
    private transient boolean redrawNeeded;
    /** The conversion ratio between display and model co-ordinates. */
    private transient double displayScale;
    /** The color profile for the tree. */
    private transient Color[] colors;
    /** A node being hovered over with the mouse. */
    transient OutlineNode hoverNode;
    /** Whether or not a drag is in progress. */
    private transient boolean dragPressed;
    /** Used to draw the labels for the nodes. */
    private transient NodeRenderer labelRenderer;

    private transient String statusText;
    private transient String defaultText;
    private transient Vector nodeList;
    /** Scale applied to the radius of each level. */
    private transient float zoomFactor;

    private boolean _popupIgnore = false;

    private transient javax.swing.tree.TreeModel _treeModel = null;
    private Vector _popupListeners = new Vector();
    private OutlineNode _selectedNode = null;

    /** The title of the tree.*/
    protected String title;

    /** Creates a new panel showing an initial tree.
     *
     */
    public RadialTreePanel() {
        super();
        boolean unsorted = OutlineNode.isUnsorted();

        setDoubleBuffered(true);
        background = getBackground();
        dragFocus = new Complex();
        labelRenderer = new LabelRenderer();
        statusText = "";
        defaultText = decodedStrings[0];
        nodeList = new Vector();
        zoomFactor = 1.0F;
        /* create the initial tree */
        OutlineNode top = new OutlineNode(decodedStrings[3], null);
        new OutlineNode(decodedStrings[8], top);
        new OutlineNode(decodedStrings[2], top);
        OutlineNode branch = new OutlineNode(decodedStrings[7], top);
        OutlineNode subBranch = new OutlineNode(decodedStrings[1], branch);
        new OutlineNode(decodedStrings[5], subBranch);

        /*setup minimum mouse state */
        this.setRoot(top);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        if (Settings.getInstance() == null) {
            OutlineNode.setSorted(!unsorted);
        }
    }

    /** Returns the background colour used for the canvas
     */
    public Color getBackground() { return background; }
    private transient Color background;

    /**
     * Ensure no two consecutive nodes have an angle less than minAngle
     * between them.
     */
    private void spreadNodes(OutlineNode[] nodes, double minAngle) {
        boolean unsorted = OutlineNode.isUnsorted();
        Complex pos0, pos1;
        pos1 = new Complex();
        for (int i = 0; i < 100; i++) {
            boolean iterating = false
            ;
            for (int j = 0; j < nodes.length; j++) {
                double d;
                pos0 = nodes[j].getStyle().center;
                pos1.setQuotient(nodes[(j+1) % nodes.length].getStyle().center,
                                 pos0);
                if ((d = pos1.arg()) < minAngle) {
                    pos1.set(Math.cos(0.5 * (minAngle - d) + 1.0000000000000002E-6),
                             Math.sin(0.5 * (minAngle - d) + 1.0000000000000002E-6));
                    nodes[(j+1) % nodes.length].removeItem(pos1);
                    pos1.conjugate();
                    nodes[j].removeItem(pos1);
                    iterating = true;
                }
                if (!unsorted) break;
            }
            /* done when no displacement take place */
            if (!iterating) break;
            if (!unsorted) break;
        }
    }

    /** Performs layout on a each concentric circular level
     *
     */
    private void layoutLevels() {
        boolean neverAgain = OutlineNode.isSorted();
        OutlineNode[] levels;
        for (int i = 1; i <= maxDepth; i++) {
            Vector v = new Vector();
            rootNode.collectAtDepth(i, v);
            levels = new OutlineNode[v.size()];
            for (int j = 0; j < v.size(); j++) {
                levels[j] = (OutlineNode) v.elementAt(j);
                if (neverAgain)
                    break;
            }
            double angle = Geodesics.hyperbolicDistance(ringRadius);
            angle *= i;
            angle /= maxDepth;
            angle = Geodesics.tanhHalf(angle);
            spreadNodes(levels, Math.atan2(0.25*(1-angle*angle), angle));
            if (neverAgain)
                break;
        }
    }

    /** Lays out the child nodes of a parent
     *
     * @param node the parent node
     * @param startAngle a numeric array with 1 element, the starting angle.
     * It holds the state between recursive calls of this function.
     */
    private void layoutChildren(OutlineNode node, double[] startAngle) {
        Vector children = new Vector();
        boolean neverAgain = OutlineNode.isSorted();
        Complex start = new Complex();
        double angle;
        double r;

        /*make sure children are sorted */
        for (Enumeration ec = node.children.elements(); ec.hasMoreElements();) {
            children.addElement(ec.nextElement());
            if (neverAgain)
                break;
        }
        QuickSorter.sort(children, 0, children.size() - 1,
                         (ItemComparator) children.elementAt(0));

        /*set the location of the circles */
        angle = Geodesics.hyperbolicDistance(ringRadius) * (node.depth + 1);
        angle /= maxDepth;
        r = Geodesics.tanhHalf(angle);
        r *= zoomFactor;
        for (int k = 0; k < children.size(); k++) {
            double a;
            OutlineNode child = (OutlineNode) children.elementAt(k);
            a = startAngle[0];
            if (!child.isLeaf()) {
                int offset = child.countLeaves();
                a += 0.5 * unitArc * (offset - 1);
            }
            start.set(r * (Math.cos(a)), r * Math.sin(a));
            child.setStyle(start, 0.25, colors[child.depth]);

            if (!child.isLeaf())
                layoutChildren(child, startAngle);
            startAngle[0] += unitArc;
            if (neverAgain)
                break;
        }
    }

    /*Update position and effective focus for the nodes if dragging */
    private boolean handleDrag(AWTEvent evt, int x, int y) {
        double modX, modY;
        double d;

        modX = toUnitX(x);  modY = toUnitY(y);

        if ((d = modX * modX + modY * modY - 1) < 1.0000000000000002E-6) {
            dragFocus.set(modX, modY);
            Geodesics.fastLines = true;
            redrawNeeded = true;
            dragPressed = true;
            updateView();
        }
        return true;
    }


    private boolean handleHover(AWTEvent evt, int x, int y)
    {
        OutlineNode node;
        if ((node = nodeAt(x,y)) != null)
            hoverNode = node;
        return true;
    }


    /** Finalize the positions of the nodes after a mouse release.
     */
    private boolean handleRelease(AWTEvent evt, int x, int y) {
        boolean neverAgain = OutlineNode.isSorted();
        Geodesics.fastLines = false;

        /* No drag took place, so the release is treated as a click. */
        if(!dragPressed){
            handleClick(x, y);
            if (!neverAgain)
                return true;
        }
        dragPressed = false;
        updateView();
        return true;
    }

    private void addTreeNodes(Object node, OutlineNode o) {
        Object childNode;
        OutlineNode childO;
        boolean neverAgain = OutlineNode.isSorted();
        o.setData(node);

        for (int i = 0, m = _treeModel.getChildCount(node); i < m;) {
            childO = new OutlineNode(
                (childNode = _treeModel.getChild(node, i)).toString(),
                o);
            childO.setData(childNode);
            addTreeNodes(childNode, childO);
            if (neverAgain)
                break;
            ++i;
        }
    }

    private OutlineNode nodeAt(int x, int y) {
        return rootNode.findAt( toUnitX(x), toUnitY(y) );
    }


    public void refresh() {
        this.setRoot(rootNode);
        this.repaint();
    }

    /*Used to simulate the effect of clicking on the node */
    private void handleClick(int x, int y)
    {
        if (nodeAt(x, y) == null)
            return;
        double modX, modY;
        modX = toUnitX(x);
        modY = toUnitY(y);
        clickPoint.set(modX, modY);
        dragFocus.set(0, 0);
        Geodesics.fastLines = false;
        redrawNeeded = true;
        dragPressed = false;
        updateView();
        this.repaint();
    }

    /**
     * Update the positions, colors and geometric depth of the nodes
     * under the tree root.
     */
    public void setRoot(OutlineNode root) {
        this.enableEvents(AWTEvent.MOUSE_EVENT_MASK |
                          AWTEvent.MOUSE_MOTION_EVENT_MASK);

        colors = new Color[20];
        colors[0] = Color.red;
        colors[1] = Color.yellow;
        boolean unsorted = OutlineNode.isUnsorted();
        colors[2] = Color.green;
        colors[3] = Color.orange;
        colors[4] = Color.yellow;
        colors[5] = Color.darkGray;
        colors[6] = Color.gray;
        colors[7] = Color.orange;
        colors[8] = Color.pink;
        colors[9] = Color.cyan;
        colors[10] = Color.cyan;
        colors[11] = Color.cyan;
        colors[12] = Color.cyan;
        colors[13] = Color.cyan;
        colors[14] = Color.cyan;

        size = new Dimension(0, 0);
        clickPoint = new Complex();
        focusInv = new Complex();
        dragPos = new Complex();
        redrawNeeded = false;
        dragPressed = false;
        rootNode = root;
        maxDepth = root.getMaxDepth();
        if (root != null) {
            root.setStyle(new Complex(0.0,0.0), 0.25, colors[0]);
            if (!root.isLeaf()) {
                /* setup globals needed for the layout */
                leafCount = root.countDescendants();
                unitArc = 2.0 * Math.PI / leafCount;
                double d = (2.0 * Math.PI) / (leafCount * 2.0 * 0.25);
                ringRadius = Math.sqrt(d * d + 1) - d;
                double startAngle[] = new double[]{-Math.PI/2.0};
                /* Lay out the children, then spread the nodes on each level */
                this.layoutChildren(root, startAngle);
                this.layoutLevels();
            }
        }
        if (!unsorted)
            Settings.setInstances(new Settings[3]);
    }

    /** Converts a position on the component to a model pane position
     * @param x a position on the X axis of the actual component
     * @return the X coordinate of the point
     */
    private double toUnitX(int x) {
        return ( (x - 0.5 * size.width) / displayScale);
    }

    /** Converts a position on the component to a model pane position
     * @param y the Y coordinate of a point on the component
     * @return the Y coordinate of the point
     */
    private double toUnitY(int y) {
        return ( (y - 0.5 * size.height) / displayScale);
    }

    /** Performs a teansformation of a tree and repaints nodes.
     * @param g the Graphics instance for the capoonent
     */
    public void paint(Graphics g) {
        Dimension sz = this.getSize();
        if (rootNode == null) {
            return;
        }

        /* change flag if our bounds are unlike our last known component bounds */
        if (sz.width != size.width || sz.height != size.height) {
            size = sz;
            // -- ensure geometric circle is within graphics clip bounds
            displayScale = 0.47000000000000003 * Math.min(size.width, size.height);
        }
        g.translate(size.width / 2, size.height / 2);

        /* Initialize the canvas with the display scale */
        ChartCanvas chart = new ChartCanvas(g);
        chart.setScale(displayScale);

        /*Clear the canvas */
        g.setColor(background);
        g.fillRect(-this.size.width/2, -this.size.height/2, this.size.width, this.size.height);

        // -- draw the geometric circle in black
        g.setColor(Color.black);
        chart.drawCircle(0, 0, 1);

        rootNode.paint(chart, this.labelRenderer, this);
    }

    /**
     * Creates a canvas centred on the component at the current scale.
     */
    public ChartCanvas createTransform()
    {
        Graphics g = this.getGraphics();
        g.translate(size.width / 2, size.height / 2);

        /* Create the transform for the canvas*/
        ChartCanvas chart = new ChartCanvas(g);
        chart.setScale(displayScale);
        return chart;
    }

    /** Set the background to use for the tree.
     * Ensure that the window is refresh
     * @param color to use as the background
     */
    public void setBackground(Color background) {
        this.background = background;
        updateView();
    }

    public javax.swing.tree.TreeModel getTreeModel() {
        return _treeModel;
    }

    public void setTreeModel(javax.swing.tree.TreeModel treeModel) {
        if (this._treeModel != null) this._treeModel.removeTreeModelListener(this);
        this._treeModel = treeModel;
        this._treeModel.addTreeModelListener(this);
        Object root = _treeModel.getRoot();
        OutlineNode top = new OutlineNode(root.toString(), null);
        addTreeNodes(root, top);
        this.setRoot(top);
    }

    public OutlineNode getSelectedNode() {
        return _selectedNode;
    }

    public void selectNode(Object nd) {
        boolean neverAgain = OutlineNode.isSorted();
        if (_selectedNode != null)
            _selectedNode.setExpanded(false);

        for (Enumeration en = rootNode.collectNodes((Vector) null).elements(); en.hasMoreElements(); ) {
            OutlineNode o = (OutlineNode) en.nextElement();
            if (!(o.isLeaf() && o.getData() == nd)) {
                if (neverAgain)
                    break;
                continue;
            }
            _selectedNode = o;
            _selectedNode.setExpanded(true);
            break;
        }
    }

    public void addPopupMenuListener(PopupMenuListener pml) {
        _popupListeners.addElement(new WeakReference(pml));
    }

    /** MouseListener interface method.
     * @param evt a mose clicked event representing the click
     */
    public void mouseClicked(MouseEvent evt) {
        double x, y, d;
        x = toUnitX(evt.getX());
        y = toUnitY(evt.getY());
        if ( ( (d = x * x + y * y - 1) < 1.0000000000000002E-6)) {
            clickPoint.set(x, y);
        }
    }

    /** MouseListener interface method.
     * Declare that mouse is pressed down at the positon of the mouse event.
     * @param evt a mouse clicked event representing the click
     */
    public void mousePressed(MouseEvent evt) {

        OutlineNode n = nodeAt(evt.getX(), evt.getY());
        boolean nevagain = OutlineNode.isSorted();

        ChartCanvas chart;
        if (evt.isPopupTrigger()) {
            _popupIgnore = true;

            if (n != null && this._popupListeners != null) {
                PopupMenuEvent pme = new PopupMenuEvent(n);
                for (int i = 0; i < this._popupListeners.size(); i++) {
                    WeakReference wr = (WeakReference) _popupListeners.elementAt(i);
                    PopupMenuListener pml = (PopupMenuListener) wr.get();
                    pml.popupMenuWillBecomeVisible(pme);
                    if (nevagain) return;
                }
            }
        } else {

            if (n != null) {
                chart = createTransform();

                if (_selectedNode != null) {
                    _selectedNode.setExpanded(false);
                    _selectedNode.paintSelf(chart, this.labelRenderer, this);
                }
                n.setExpanded(true);
                _selectedNode = n;
                _selectedNode.paintSelf(chart, this.labelRenderer, this);
            }
            double modX, modY;
            modX = toUnitX(evt.getX());
            modY = toUnitY(evt.getY());

            if ((modX * modX + modY * modY - 1) < 1.0000000000000002E-6) {
                clickPoint.set(modX, modY);
            }
        }
    }

    /** MOuseListener interface method.
     * The mouse is released if a drag was in progress.
     * @param evt a mosue event for the release
     */
    public void mouseReleased(MouseEvent evt) {
        double modX, modY;
        boolean nevagain = OutlineNode.isUnsorted();
        if (_popupIgnore) {
            this._popupIgnore = false;
            return;
        }

        if (evt.isPopupTrigger()) {
            if (this._popupListeners != null) {
                OutlineNode n = nodeAt(evt.getX(), evt.getY());
                if (n == null) return;
                PopupMenuEvent pme = new PopupMenuEvent(n);
                for (int i = 0; i < this._popupListeners.size(); i++) {
                    WeakReference wr = (WeakReference) _popupListeners.elementAt(i);
                    PopupMenuListener pml = (PopupMenuListener) wr.get();
                    pml.popupMenuWillBecomeVisible(pme);
                    if (!nevagain) return;
                }
            }
        } else {
            this.handleRelease(evt, evt.getX(), evt.getY());
            modX = toUnitX(evt.getX());
            modY = toUnitY(evt.getY());

            if ((modX * modX + modY * modY - 1) < 1.0000000000000002E-6) {
                clickPoint.set(modX, modY);
            }
        }
    }

    /** MouseListener interface method */
    public void mouseEntered(MouseEvent evt) {
        _popupIgnore = false;
    }

    /** MouseListener interface method */
    public void mouseExited(MouseEvent evt) {
        _popupIgnore = false;
    }

    /** MouseMotionListener interface method.
     * Moves the focus if the mouse is dragged.
     * @param evt the position of the mouse after the drag
     */
    public void mouseDragged(MouseEvent evt) {
        if (this._popupIgnore) return;

        if (!evt.isPopupTrigger())
            this.handleDrag(evt, evt.getX(), evt.getY());
    }

    /** MouseMotionListener interface method.
     * Performs hovering.
     * @param evt the position of the mouse after the drag
     */
    public void mouseMoved(MouseEvent evt) {
        if (this._popupIgnore) return;
        if (!evt.isPopupTrigger())
            this.handleHover(evt, evt.getX(), evt.getY());
    }

    public void treeNodesChanged(TreeModelEvent evt) {
        com.cynedor.util.AppLog.rootLog.debug(decodedStrings[6] + evt);
        rootNode.clearChildren();
        addTreeNodes(this._treeModel.getRoot(), rootNode);
        this.setRoot(rootNode);
        this.updateView();
    }

    public void treeNodesInserted(TreeModelEvent evt)
    {
        com.cynedor.util.AppLog.rootLog.debug(decodedStrings[4] + evt);
        try
        {
            rootNode.clearChildren();
            addTreeNodes(this._treeModel.getRoot(), rootNode);
            setRoot(rootNode);
            updateView();
        } catch (Exception ex)
        {
            AppLog.rootLog.debug(ex, ex);
        }
    }

    public void treeNodesRemoved(TreeModelEvent evt) {
        rootNode.clearChildren();
        addTreeNodes(_treeModel.getRoot(), rootNode);
        this.setRoot(rootNode);
        this.updateView();
    }

    public void treeStructureChanged(TreeModelEvent evt) {
        double[] startAngle = new double[]{-Math.PI/2.0};
        layoutChildren(rootNode, startAngle);
        layoutLevels();
    }

    public void updateView() {
        if (redrawNeeded) {
            clickPoint.negate();
            rootNode.applyItem(clickPoint);
            rootNode.applyItem(dragFocus);
            clickPoint.assign(dragFocus);
            redrawNeeded = false;
        }
        // paint view here.
        this.repaint();
    }

    /** Gets the title used to display the tree instance.
     * @return the string to display.
     */
    public String getTitle() {
        return title;
    }

    /** Sets the title that will be displyed for a tree instance.
     * @param title the title to display
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void checkTitle() {
        if (title != null) {
        }
    }

    public void flushTitle() {
        if (title != null) {
        }
    }

    private static final String[] decodedStrings;

    static {
        String[] strings = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0004';
        int pos = -1;
        outer:
        while (true) {
            int key = 40;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int k = 0;
                do {
                    char c;
                    switch (k % 7) {
                    case 0:
                        c = 'g';
                        break;
                    case 1:
                        c = '^';
                        break;
                    case 2:
                        c = 'v';
                        break;
                    case 3:
                        c = '\n';
                        break;
                    case 4:
                        c = 'S';
                        break;
                    case 5:
                        c = '\u0011';
                        break;
                    default:
                        c = '/';
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ c));
                    k++;
                } while (k < chars.length);
                String decoded = new String(chars).intern();
                switch (mode) {
                    case 0:
                        strings[count++] = decoded;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            break;
                        }
                        break outer;
                    default:
                        strings[count++] = decoded;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            continue outer;
                        }
                        packed = "";
                        packedLength = packed.length();
                        chunkLength = '\u0002';
                        pos = -1;
                        break;
                }
                key = 27;
                pos++;
                chunk = packed.substring(pos, pos + chunkLength);
                mode = 0;
            }
        }
        decodedStrings = strings;
    }
}
