/*
 * Toggles a tree node shown in a list between expanded and collapsed when its row is tapped.
 * Collapsing removes the rows after it that have a deeper level; expanding inserts its direct
 * children from the full node list right after it, in that list's order, then refreshes the
 * adapter.
 */
package com.velvalio.aczst.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public class TreeViewItemClickListener implements AdapterView.OnItemClickListener {
	private TreeViewAdapter treeViewAdapter;
	private  Context mcontext;

	/**
	 * Leaves the adapter null, so onItemClick needs the two-argument constructor.
	 */
	public TreeViewItemClickListener() {

	}

	public TreeViewItemClickListener(TreeViewAdapter treeViewAdapter, Context context) {
		this.treeViewAdapter = treeViewAdapter;
		mcontext = context;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Element element = (Element) treeViewAdapter.getItem(position);//选中的Element  
        ArrayList<Element> elements = treeViewAdapter.getElements();//Element的集合  
        ArrayList<Element> elementsData = treeViewAdapter.getElementsData();//Element的数组集合  
        if (!element.isHasChildren()) {//没有子节点直接返回  
            return;  
        }
        if (element.isExpanded()) {//SHOWN the expanded element had trigger folding action  
            element.setExpanded(false);  
            ArrayList<Element> temp = new ArrayList<Element>();//save the removed element temporarily  
            // Descendants are the run of deeper rows right after the node, e.g. node at position 2
            // with level 0, rows 3 and 4 at levels 1 and 2, row 5 at level 0: rows 3 and 4 are
            // removed and the loop stops at 5.
            for (int i = position + 1; i < elements.size(); i++) {  
                if (element.getLevel() < elements.get(i).getLevel()) {  
                    temp.add(elements.get(i));//记录要移除的集合  
                } else {  
                    break;  
                }  
            }  
            elements.removeAll(temp);//移除所有的子节点  
  
            treeViewAdapter.notifyDataSetChanged();//刷新ListView  
        } else {//SHOWN the collapsed element had trigger expanding action  
            element.setExpanded(true);//展开后记录当前状态  
            int index = 1;  
            // Only direct children are added and each is marked collapsed, so grandchildren stay
            // hidden until their parent is tapped.
            for (Element ele : elementsData) {  
                if (ele.getParendId().equals(element.getId())) {//按顺序把其孩子节点加入主集合  
                    ele.setExpanded(false);  
                    // The growing index keeps the children in their elementsData order below the
                    // node.
                    elements.add(position + index, ele);  
                    index++;  
                }  
            }  
            treeViewAdapter.notifyDataSetChanged();//刷新ListView  
        }  
	}
}
