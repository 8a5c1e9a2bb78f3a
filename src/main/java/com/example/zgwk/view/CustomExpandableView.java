/*
 * A plain ExpandableListView subclass with only the Context constructor.
 */
package com.example.zgwk.view;

import android.content.Context;
import android.widget.ExpandableListView;

public class CustomExpandableView  extends ExpandableListView{

	public CustomExpandableView(Context context) {
        super(context);
    }
	
}
