package de.sylarex.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import de.sylarex.utils.LogUtil;

/**
 * ein erweiterter ExpandableListView, bei dem Klicks auf Gruppen ignoriert werden koennen
 */
public class ExpandableListViewAdvanced extends ExpandableListView {
	private boolean adapterAttached = false;
	
	private static final String logTag = ExpandableListViewAdvanced.class.getName();
  /**
   * Click-Event welches dafuer sorgt, dass alle Clicks auf Listenwurzeln zu Ignoriert werden<br>
   */
  private final static ExpandableListView.OnGroupClickListener ignoreGroupClickListener = new ExpandableListView.OnGroupClickListener() {
  /**
   * dummy-Click-Event<br>
   * Gruppenklicks werden komplett ignoriert
   */
  @Override
  public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
    // Returning true marks the click as handled, so the group neither expands nor collapses.
    return true;
  }
  };

  
  public ExpandableListViewAdvanced(Context context) {
    super(context);
  }

  public ExpandableListViewAdvanced(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public ExpandableListViewAdvanced(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  /**
   * Legt fest, ob Klicks auf Gruppen ignoriert werden sollen
   * 
   * @param ignoreGroupClicks
   *          true, wenn Gruppenklicks ignoriert werden sollen
   */
  public void setIgnoreGroupClicks(boolean ignoreGroupClicks)
  {
    // null restores the default expand and collapse on group clicks.
    setOnGroupClickListener(ignoreGroupClicks ? ignoreGroupClickListener : null);
  }
  
  /**
   * Diese Methode expandiert komplett alle Gruppen des Adapters
   */
  public void expandAllGroups()
  {
    ExpandableListAdapter adapter = getExpandableListAdapter();
    // An adapter must be set before calling this.
    int groupCount = adapter.getGroupCount();
    for(int i = 0;i < groupCount;i++)
    {
      expandGroup(i);
    }
  }

  private boolean allowAutosizing = false;

  
  @Override
  public void addFooterView(View v) 
  {
  	super.addFooterView(v);
  	
    // Only logs; the footer is still added even after an adapter is set.
    if (adapterAttached) 
    {
      LogUtil.i(logTag, "addFooterView() set FooterView before adapter!");
    }
  }
  
  @Override
  public void addHeaderView(View v) 
  {
  	super.addHeaderView(v);
  	
    if (adapterAttached)
    {
      LogUtil.i(logTag, "addHeaderView() set HeaderView before adapter!");
    }
  }

  @Override
  public void setAdapter(ExpandableListAdapter adapter) 
  {
  	super.setAdapter(adapter);

  	
  	// Read back from super, so setting a null adapter clears the flag.
  	adapterAttached = super.getAdapter() != null;
  }

  /**
   * Liefert die fortlaufende Position eines Kindelements ueber alle Gruppen hinweg
   * 
   * @param groupPosition
   *          Index der Gruppe
   * @param childPosition
   *          Index des Kindelements innerhalb der Gruppe
   * @return die Position oder -1, wenn die Gruppe nicht existiert
   */
  public int getChildPosition(int groupPosition, int childPosition)
  {
    // Example: groups with 3, 2 and 4 children, groupPosition 2, childPosition 1 give 3 + 2 + 1 = 6.
    // childPosition is not checked against the group size, and groupPosition at or beyond the group
    // count gives -1.
    int childrenBefore = 0;
    ExpandableListAdapter adapter = getExpandableListAdapter();
    int groupCount = adapter.getGroupCount();
    for (int group = 0; group < groupCount; group++)
      if (group >= groupPosition)
        return childrenBefore + childPosition;
      else
        childrenBefore += adapter.getChildrenCount(group);
    return -1;
  }

  /**
   * Gibt an ob die Größe der Liste automatisch angepasst werden soll
   * 
   * @return the allowAutosizing
   */
  public boolean isAllowAutosizing()
  {
    return this.allowAutosizing;
  }

  /**
   * @param allowAutosizing
   *          the allowAutosizing to set
   */
  public void setAllowAutosizing(boolean allowAutosizing)
  {
    this.allowAutosizing = allowAutosizing;
  }



  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (this.allowAutosizing && !this.isInEditMode())
    {
      // Applied only when autosizing is on and outside the layout editor.
      ListViewHelper.measureListViewSize(this, widthMeasureSpec, heightMeasureSpec);
      // set view dimension
      if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
      {
    	// Reached for mode UNSPECIFIED whatever its size, as a ScrollView measures its child. The
    	// width stays as measured; a MATCH_PARENT width in the params would be -1.
    	setMeasuredDimension(this.getMeasuredWidth(), this.getLayoutParams().height);
      }
    }
  }
	
}
