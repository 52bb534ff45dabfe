/*
 * Builds a scrollable tab strip above a ViewPager of fragments and keeps the two in step. The
 * constructor only creates the child views, and nothing is attached until setupTabs rebuilds the
 * tab row, the two colored bar rows and the pager. Tab taps reach the pager through
 * TabClickListener. The pager's callbacks in PageChangeListener slide and resize the bars, scroll
 * the strip, and recolor the tabs once a swipe settles. The tab TextViews are kept in tabViews so
 * the listeners can read their positions and widths by page index.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.stats.StatisticsAgent;

import java.util.ArrayList;
import java.util.List;

public class NFViewPager extends LinearLayout{
    private HorizontalScrollView tabScrollView = null;
    private LinearLayout tabContainer = null;
    private LinearLayout tabLayout = null;
    private LinearLayout indicatorContainer = null;
    private LinearLayout underlineContainer = null;
    private LinearLayout indicatorView = null;
    private LinearLayout underlineView = null;
    
    /**
     * Tab labels in page order, filled by setupTabs; the listeners read them by pager position, so
     * index i must be the tab for page i.
     */
    List<TextView> tabViews = null;
    List<Fragment> fragments = null;
    List<String> titles = null;
    
    private int selectedIndex = 0;  
    private ViewPager viewPager = null;
    /**
     * Text colors for the selected tab and the other tabs, copied from the setupTabs arguments;
     * both are 0 until then.
     */
    private int selectedColor = 0;
    private int normalColor = 0;
    private Context context = null;
    /**
     * Creates the internal views and sets their orientations, but adds none of them to this
     * layout, so the widget stays empty until setupTabs runs.
     */
    public NFViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        try {
            this.context = context;
            
            tabViews = new ArrayList<TextView>();
            
            tabScrollView = new HorizontalScrollView(context);
            tabScrollView.setHorizontalScrollBarEnabled(false);

            tabContainer = new LinearLayout(context);
            tabContainer.setOrientation(LinearLayout.VERTICAL);
            
            viewPager = new ViewPager(context);

            tabLayout = new LinearLayout(context);
            tabLayout.setOrientation(LinearLayout.HORIZONTAL);
            
            indicatorContainer = new LinearLayout(context);
            indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
            
            underlineContainer = new LinearLayout(context);
            underlineContainer.setOrientation(LinearLayout.HORIZONTAL);
            
            indicatorView = new LinearLayout(context);
            indicatorView.setOrientation(LinearLayout.HORIZONTAL);
            
            underlineView = new LinearLayout(context);
            underlineView.setOrientation(LinearLayout.HORIZONTAL);
            
        } catch (Exception e) {
            LogTool.e(e);
        }                 
    }
    
    /**
     * Measures a view outside a layout pass so its measured size can be read early. Layout params
     * are only made when the view has none: nType 1 gives FILL_PARENT and 2 gives WRAP_CONTENT.
     * The width spec comes from an unspecified parent spec of size 0, so a non-exact width lets
     * the view take its natural width. A positive height is taken exactly; any other height is
     * left unspecified.
     */
    private void measureTab(View view, int nType)
    {
        try {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null)
            {
                if (1 == nType)
                {
                    lp = new ViewGroup.LayoutParams( 
                      android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                      android.widget.LinearLayout.LayoutParams.FILL_PARENT);
                }
                else
                {
                    if ( 2 == nType )
                    {
                        lp = new ViewGroup.LayoutParams(
                          android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                          android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                }
            }
            int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0, lp.width);
            int childHeightSpec = 0;           
            if (lp.height > 0)
            {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height,
                  MeasureSpec.EXACTLY);
            }else{
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, 0);
            }
                      
            view.measure(childWidthSpec, childHeightSpec);   
        } catch (Exception e) {
            LogTool.e(e);
        }       
       
    }
    
    /**
     * Moves the pager to this tab's fixed index; the tab colors change later through
     * PageChangeListener.
     */
    public class TabClickListener implements View.OnClickListener {
        int index = 0;
        public TabClickListener(int index)
        {
            this.index = index;
        }
        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
            
        }
        
    }
    
    /**
     * onPageSelected records the target page, onPageScrolled moves and sizes the bars on every
     * frame of a swipe, and onPageScrollStateChanged recolors the tabs.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener{
    	private int selectedPosition = 0;
		@Override
		public void onPageScrollStateChanged(int state) {
		    // State 0 is ViewPager.SCROLL_STATE_IDLE, so the colors switch only once the page has
		    // come to rest.
		    if (state == 0)
		    {
		        try {
		            int tabSize = tabViews.size();
		            int i = 0;
		            for (i = 0; i < tabSize; i++)
		            {
		                if (selectedPosition == i)
		                {
		                    tabViews.get(i).setTextColor(selectedColor);
		                }else
		                {
		                    tabViews.get(i).setTextColor(normalColor);
		                }
		            }                        
		        } catch (Exception e) {
		            LogTool.e(e);
		        }
		    }
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		 
		    try {
		        // A negative scrollTo x shifts the container's content to the right. Example: the
		        // tab has left 120 and width 100 at offset 0.5, so both rows scroll to -170 and
		        // the bar moves 170 px right of its laid-out spot, halfway toward the next tab.
		        indicatorContainer.scrollTo(
		                -tabViews.get(position).getLeft() - (int)(tabViews.get(position).getWidth()*positionOffset) , 0);
		        underlineContainer.scrollTo(
		                -tabViews.get(position).getLeft() - (int)(tabViews.get(position).getWidth()*positionOffset) , 0);
		        // Interpolates the bar width toward the next tab; the last tab has no next tab, so
		        // the width is left unchanged. Example: widths 100 and 140 at offset 0.5 give 120,
		        // and with padding 20 on each side the bar becomes 120 - 40 - 10 = 70, the same
		        // formula setupTabs uses.
		        if (position < tabViews.size() - 1){
		            int nWidth = tabViews.get(position).getWidth();
		            int nOffset = (int)((tabViews.get(position + 1).getWidth() - tabViews.get(position).getWidth())*positionOffset);                
		            nWidth += nOffset;                    
		            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();                    
		            params.width = nWidth - tabViews.get(position).getPaddingLeft() - tabViews.get(position).getPaddingRight();
		            params.width -= 10;                    
		            indicatorView.setLayoutParams(params);
		            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) underlineView.getLayoutParams();
		            params1.width = nWidth - tabViews.get(position).getPaddingLeft() - tabViews.get(position).getPaddingRight();
		            params1.width -= 10;                    
		            underlineView.setLayoutParams(params1);
		        }
		        // Puts the previous tab's left edge, advanced by the same fraction, at the left of
		        // the strip, so one tab stays visible before the current one; on page 0 the strip
		        // is not scrolled.
		        if (position > 0){
		            tabScrollView.scrollTo(tabViews.get(position-1).getLeft() + (int)((tabViews.get(position-1).getWidth())*positionOffset), 0);
		        }
		    } catch (Exception e) {
		        LogTool.e(e);
		    }

		}

		@Override
		public void onPageSelected(int position) {
			// Only records the position; recoloring waits for the idle state.
			selectedPosition = position;
			//report tab selection event
			StatisticsAgent.addEvent("1", "findrecommandtabselected", titles.get(position));
		}
    	
    }
    
    /**
     * Rebuilds the whole widget and can be called again to replace it. strList gives the tab
     * labels, fragmentList gives the pages, and titles gives the value reported on each selection.
     * All three are indexed by pager position, so they are expected to line up. The indicator
     * margins also serve as each tab's padding, tabSize is in sp, and at least one tab is needed
     * because the bars are sized from the first one.
     */
    public void setupTabs(int viewPagerID, List<String> strList, List<Fragment> fragmentList, List<String> titles,FragmentManager fm,
            int indicatorHeight, int indicatorMarginLeft,int indicatorMarginRight,int indicatorMarginUp,int indicatorMarginDown,
            int underlineColor, int indicatorColor,int normalColor, int selectedColor, float tabSize)
    {
        try {
            setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
            tabViews.clear();
            removeAllViews();           
            
            // A fragment adapter adds page fragments to the container by its ID, so the pager
            // needs the caller's ID.
            viewPager.setId(viewPagerID);
            
            this.titles = titles;
            this.selectedColor = selectedColor;
            this.normalColor = normalColor;
            
            this.fragments = fragmentList;
            
            LinearLayout.LayoutParams para1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            tabLayout.removeAllViews();
            // Makes one TextView per label, each with its own TabClickListener index; the first
            // tab is colored as selected to match page 0.
            for (int i = 0; i < strList.size(); i++)
            {
                TextView tv = new TextView(context);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,tabSize);
                tv.setText(strList.get(i));
                tv.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
                tv.setOnClickListener(new TabClickListener(i));
                tv.setPadding(indicatorMarginLeft, indicatorMarginUp, indicatorMarginRight, indicatorMarginDown);
                if ( 0 == i )
                {
                    tv.setTextColor(selectedColor);
                }
                else
                {
                     tv.setTextColor(normalColor);
                }
                tabViews.add(tv);
                tabLayout.addView(tv, para1);
            }
            
            LinearLayout.LayoutParams tabPara = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
            // tabContainer stacks vertically: the tab row, then the underline row, then the
            // indicator row.
            tabContainer.removeAllViews();    
            tabContainer.addView(tabLayout, tabPara);
            
            indicatorView.setBackgroundColor(indicatorColor);
            
            underlineView.setBackgroundColor(indicatorColor);
            // The first tab already holds WRAP_CONTENT params from addView, so measureTab keeps
            // them and yields its natural width. The bar is that width minus both margins and 10
            // px, with a left margin of margin + 5, so it sits 5 px inside the text area on each
            // side.
            TextView tmpTextView = tabViews.get(0);
            measureTab(tmpTextView, 2);
            LinearLayout.LayoutParams indicatorPara = new LinearLayout.LayoutParams(
                    tmpTextView.getMeasuredWidth() - indicatorMarginLeft - indicatorMarginRight - 10, indicatorHeight);
            
            indicatorPara.setMargins(indicatorMarginLeft + 5, 0, 0, 0);
            indicatorContainer.removeAllViews();
            indicatorContainer.addView(indicatorView, indicatorPara);
            
            // Uses the same width and margin as the indicator bar, but four times the height.
            LinearLayout.LayoutParams underlineIndicatorPara = new LinearLayout.LayoutParams(
                    tmpTextView.getMeasuredWidth() - indicatorMarginLeft - indicatorMarginRight - 10,indicatorHeight*4);
            underlineIndicatorPara.setMargins(indicatorMarginLeft + 5, 0, 0, 0);
            underlineContainer.removeAllViews();
            underlineContainer.addView(underlineView, underlineIndicatorPara);
            
            indicatorContainer.setBackgroundColor(underlineColor);
            underlineContainer.setBackgroundColor(underlineColor);
            
            LinearLayout.LayoutParams indicatorContainerPara = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
           
            LinearLayout.LayoutParams underlineContainerPara = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            
            tabContainer.addView(underlineContainer, underlineContainerPara);
            tabContainer.addView(indicatorContainer, indicatorContainerPara);
            
            LinearLayout.LayoutParams scrollViewPara = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tabScrollView.removeAllViews();
            tabScrollView.addView(tabContainer, scrollViewPara);
            
            
            LinearLayout.LayoutParams tabPara1 = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,  LayoutParams.WRAP_CONTENT);
            addView(tabScrollView, tabPara1);
            
            LinearLayout.LayoutParams viewPagerPara = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,  LayoutParams.FILL_PARENT);
            // The pager starts at page 0, matching the first tab's selected color.
            viewPager.setAdapter(new TabFragmentAdapter(fm, fragments));
            viewPager.setCurrentItem(0);
            viewPager.setOnPageChangeListener(new PageChangeListener());
            addView(viewPager, viewPagerPara);

        } catch (Exception e) {
            LogTool.e(e);
        } 
    }
    
    public ViewPager getViewPager()
    {
        return viewPager;
    }
    
    /**
     * Selects a page and recolors the tabs at once instead of waiting for the swipe to settle; an
     * index outside the tab range leaves every tab in normalColor.
     */
    public void setNFCurrentItem(int currentItem)
    {
        try {
            viewPager.setCurrentItem(currentItem);

            int tabSize = tabViews.size();
            int i = 0;
            for (i = 0; i < tabSize; i++)
            {
                if (currentItem == i)
                {
                    tabViews.get(i).setTextColor(selectedColor);
                }else
                {
                    tabViews.get(i).setTextColor(normalColor);
                }
            }             
        } catch (Exception e) {
            LogTool.e(e);
        }
    }
    
    /**
     * Serves pages straight from the list it is given, so that list's current size sets the page
     * count.
     */
    public static class TabFragmentAdapter extends FragmentStatePagerAdapter
    {
        public List<Fragment> fragments = null;
        public TabFragmentAdapter(FragmentManager fm, List<Fragment> fragmentsArg) {
            super(fm);
            fragments = fragmentsArg;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {              
            // Only prints the position to standard output.
            System.out.println("**********************************position Destory" + position);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int arg) {
            return fragments.get(arg);
        }
    }
}
