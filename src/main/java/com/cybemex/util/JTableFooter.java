package com.cybemex.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;

import javax.swing.CellRendererPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/*
 * This table paints the footer.
 * 
 * The real data is fetched from the footerdata data set.  It holds one entry for every column.
 * Currently assumed to be single-line of data.
 * 
 * The footer is painted as the viewport border of the enclosing scrollpane, pushing the
 * bottom of the scrollpane up out of the way.
 * 
 */

public class JTableFooter extends JTable implements Border, ChangeListener, AdjustmentListener, TableColumnModelListener {

	private static final long serialVersionUID = 1L;
	JScrollPane scroll;
	CellRendererPane cellRendererPane;
	int rowheight;
	boolean hgrid, vgrid;
	private TableModelFooter footerdata;
	private Color gridcolor;
	Dimension spacing;
	
	public JTableFooter(TableModel dm) {
		super(dm, null, null);
		// The model must implement TableModelFooter, otherwise this cast throws
		// ClassCastException; footer values and header tool tips both come from it.
		footerdata = (TableModelFooter)dm;
	}
	
	//The resulting footer header is assumed to be the bottom border of a table model
	//We do this by installing it as the viewport border of the enclosing scroll pane.  
	public boolean initFooter() {
		// Must be called after the table has been placed in a scroll pane's viewport. Until then
		// it returns false and installs nothing, and cellRendererPane stays null, which
		// paintBorder relies on.
		if (!(getParent() instanceof JViewport)) { //If it has no parent, or its parent is not a viewport, then fail
			return false;
		}
		JViewport vp = (JViewport)getParent();
		vp.addChangeListener(this);
		
		// The footer is only installed as a border when the viewport sits in a JScrollPane;
		// paintBorder reads scroll, so it must never run without this.
		if (vp.getParent() instanceof JScrollPane ) {
			scroll = (JScrollPane)vp.getParent();
			scroll.getHorizontalScrollBar().addAdjustmentListener(this);
			scroll.getViewport().addChangeListener(this);
			scroll.setViewportBorder(this);
		}
		
		cellRendererPane = new CellRendererPane();
		getColumnModel().addColumnModelListener(this);
		return true;
	}
	
	
	/**
	 * JTable's constructor already calls this through setModel, before footerdata is assigned and
	 * before there is a parent; repaintTable touches neither, so it falls back to a plain repaint
	 * then.
	 */
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		repaintTable();
	}
	
	//Draw the footer, which is the bottom border of the *viewport*, drawn at the bottom of the scrollpane, which is in turn at the bottom
	//of the table containing the data.  This keeps it at the bottom of the screen wherever the table is scrolled.
	public void  paintBorder(Component c, Graphics g, int x, int y,int width, int height)
	{		
		// Grid settings are re-read on every paint so the footer follows later changes to the
		// table's row height, grid color and spacing.
		rowheight = getRowHeight();
		gridcolor = getGridColor();
		hgrid =  getShowHorizontalLines();
		vgrid = getShowVerticalLines();
		spacing = getIntercellSpacing();
		int scrollBottomInset = scroll.getInsets().bottom;
		int scrollleftInset = scroll.getInsets().left;
		// With height 400, bottom inset 2 and row height 16 this is 400-2+8 = 406; cells are then
		// drawn at 405 and grid lines at 403.
		int lowerBorderTop = height-scrollBottomInset+rowheight/2;
		Component cellRendererComponent = null;
		int columnstart = x+spacing.width/2;
		boolean skip = false;
		if (!skip) {
			for (int column=0;column<getColumnCount() ;column++) {  //Paint the footer cell of every column
				TableCellRenderer cellRenderer = getCellRenderer(0, column);
				cellRendererComponent = cellRenderer.getTableCellRendererComponent(this, getFooterValueAt(column), false, false, 0, column);
				
				//Row heights are constant
				
				int columnWidth = getColumnModel().getColumn(column).getWidth();
				
				cellRendererPane.paintComponent(g, cellRendererComponent, scroll, columnstart, lowerBorderTop-(scrollBottomInset-1), columnWidth-spacing.width, rowheight-spacing.height, false);
				columnstart += columnWidth;
			}
		}
		//Draw the grid lines around the footer cells
		g.setColor(gridcolor);
		int yval = lowerBorderTop-(scrollBottomInset*2-1);
		if (hgrid) {
			g.drawRect(x+scrollleftInset-1, yval, width, rowheight);
		}
		
		if (vgrid) {
			int xx = scrollleftInset-1;
			for (int column=0;column<getColumnCount() ;column++) {  //Vertical line at the left edge of every column
				if (xx > 0) {
					g.drawLine(xx, yval, xx, yval + rowheight);
				}
				int columnWidth = getColumnModel().getColumn(column).getWidth();
				xx += columnWidth;
			}
			g.drawLine(xx, yval, xx, yval + rowheight);
		}
	}
	
	/**
	 * The scroll pane gives up one row plus 3 pixels below the viewport for the footer; a row
	 * height of 16 reserves 19 pixels.
	 */
	public Insets getBorderInsets(Component c)
	{		
		//Room for a single footer line
		return new Insets(0, 0, getRowHeight()+3, 0);
	}
	public boolean isBorderOpaque() { 
		return true; 
	}
	
	private Object getFooterValueAt(int viewColumn) {
		return footerdata.getFooterValue(viewColumn);
	}
	
	//Called on anything that changes the footer, which means about anything
	private void repaintTable() {
		//The parent of this object should be the viewport
		//And the grand parent should then be the JScrollPane which can of course be repainted
		//Otherwise, repaint the table in normal way 
		if (getParent() instanceof JViewport && (getParent().getParent() instanceof JScrollPane)) {
			// The footer is painted as the viewport border, outside the table's own bounds, so
			// repainting only the table would leave a stale footer.
			getParent().getParent().repaint();
		} else {
			repaint();
		}
	}
	
	public void stateChanged(ChangeEvent e) {
		repaintTable();
	}
	
	public void adjustmentValueChanged(AdjustmentEvent e) {
		repaintTable();		
	}

	public void	columnAdded(TableColumnModelEvent e) {
		repaintTable();
	}
	
	public void columnRemoved(TableColumnModelEvent e) {
		repaintTable();
	}
	
	public void columnMoved(TableColumnModelEvent e) {
		repaintTable();
	}
	
	public void columnMarginChanged(ChangeEvent e) {
		repaintTable();
	}
	
	public void columnSelectionChanged(ListSelectionEvent e) {
		repaintTable();
	}
	
	

	
	
	//The rest of the code handles dealing with tool tips
	protected JTableHeader createDefaultTableHeader() {
        return new JTableHeader(columnModel) {
		   public String getToolTipText(MouseEvent e) {
               String tip = null;
               Point p = e.getPoint();
               // The view column under the mouse is converted to its model index, so getToolTip
               // receives model indexes even after columns are moved.
               int index = columnModel.getColumnIndexAtX(p.x);
               if (index < 0) return tip;	// right of the last column
               int realIndex = 
                       columnModel.getColumn(index).getModelIndex();
               return ((TableModelFooter)dataModel).getToolTip(realIndex);
           }
       };
   }
}
