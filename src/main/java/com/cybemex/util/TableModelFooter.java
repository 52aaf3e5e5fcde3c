package com.cybemex.util;

import javax.swing.table.TableModel;

//Table model that also supplies footer values and column tool tips
public interface TableModelFooter extends TableModel {

		/**
		 * JTableFooter passes a view column index here, while getToolTip receives a model index.
		 */
		public Object getFooterValue(int col);
		public String getToolTip(int column);
	
}
