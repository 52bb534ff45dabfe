/*
 * Draws a month calendar as an eight-row grid: row 0 holds weekday headers and rows 1 to 7 hold
 * the days of the month in the shared static currentDate. The grid is padded with the last days of
 * the previous month and the first days of the next. buildCalendar rebuilds weekRows from DateUtil
 * values and a list of (day, month) pairs, flagging matching cells "SIGNED", and on the current
 * month's page it marks today and later days by type. onSizeChanged sets cell and text size, and
 * onDraw walks the rows; each DayCell picks a colour, draws its number and, when signed, a scaled
 * bitmap.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.IntPair;
import com.nordetra.android.wlandialer.data.CalendarDate;
import com.nordetra.android.wlandialer.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历控件
 */
public class CalendarCard extends View {
	
	/**
	 * Static, so every CalendarCard shares one date, and each new instance's initData replaces it.
	 */
	private static CalendarDate currentDate;   //当前日期
	private int viewWidth; //控件宽度
	private int viewHeight;  //控件高度
	private int cellWidth, cellHeight;   //绘制日历每个日期框宽高
	private Paint textPaint;  //绘制普通日期字符画笔
	private boolean sizeReady; //控件大小是否确定的标志
	/**
	 * Cells that no branch of buildCalendar fills stay null and are skipped when drawing.
	 */
	private WeekRow[] weekRows = new WeekRow[8];  //日历行（第0行为星期标题，其余为日期行）
	private int touchSlop;     //触屏认作滑动的最小距离
	private String signFlag="";
	private List<IntPair> signRecords;
	private int currentMonth;
	private Paint signPaint;
	private Context context;
	private boolean hasSixthRow = false;

	/**
	 * 初始化日历数据对象
	 */
	private void initData(){
		currentDate=new CalendarDate();
		buildCalendar("",new ArrayList<IntPair>(),false);
	}

	/**
	 * days and months are parallel lists built from the same pairs, so a day counts as signed only
	 * when one index matches both; with pairs (5,3) and (5,4), day 5 of month 4 matches at the
	 * second index.
	 */
	private static boolean isSigned(List<Integer> days, List<Integer> months, int day, int month){
		for(int k=0;k<days.size();k++){
			if(days.get(k)==day&&months.get(k)==month)
				return true;
		}
		return false;
	}
	
	/**
	 * 根据日历的月、日排布，填充日历日期网格视图数据变量
	 */
	private void buildCalendar(String dayFlag, List<IntPair> list,boolean checkPass){
		try{
			// Splitting each pair into first (day) and second (month) keeps equal indexes in both
			// lists, which isSigned relies on.
			List<Integer> days=new ArrayList<Integer>();
			List<Integer> months = new ArrayList<Integer>();
			for (IntPair pair : list) {
				days.add(pair.getFirst());
				months.add(pair.getSecond());
			}
			
			//当前月份
			currentMonth=DateUtil.getCurrentMonth();
			// signRecords changes only when a non-empty list arrives; an empty list keeps the
			// previous records.
			if(list!=null&&list.size()>0){
				signRecords=list;
				Log.e("TAG", "size: "+list.size());
				for (IntPair record : list) {
					Log.e("TAG", "day: " + record.getFirst());
				}
			}
			//今天是几号
			int productDays=DateUtil.getCurrentDay();
			//上个月天数
			int lastMonthDays=DateUtil.getDaysInMonth(currentDate.year,currentDate.month-1);
			//当前月天数
			int currentMonthDays=DateUtil.getDaysInMonth(currentDate.year,currentDate.month);
			//当前月第一天星期几
			int firstDayWeek=DateUtil.getFirstWeekday(currentDate.year,currentDate.month);
			//是否是当前月/年
			boolean currentPage=DateUtil.isCurrentYearMonth(currentDate)?true:false;
			
			// Header cells take dayFlag and a blank CalendarDate; DayCell.draw replaces their
			// number with a weekday character.
			WeekRow weekRow=new WeekRow(0);
			weekRows[0]=weekRow;
			for(int j=0;j<7;j++) {
				weekRow.days[j]=new DayCell(new CalendarDate(), DayType.CURRENT_MONTH_DAY,j,0, dayFlag);
			}
			int days_add=0;
			for(int i=1;i<8;i++){
				weekRow=new WeekRow(i);
				weekRows[i]=weekRow;
				for(int j=0;j<7;j++){
					// currentIndex numbers the 49 slots of rows 1 to 7 from 0, and a slot inside
					// [firstDayWeek, firstDayWeek + currentMonthDays) holds day days_add. With
					// firstDayWeek 3 and 30 days, slot 3 (row 1, column 3) is day 1 and slot 32
					// (row 5, column 4) is day 30.
					int currentIndex=j+(i-1)*7;
					if(currentIndex>=firstDayWeek&&currentIndex<firstDayWeek+currentMonthDays&&i!=0){
						days_add++;
						if (i == 6)
							hasSixthRow = true;
						// Every record with this day number is checked against the month.
						// A matching day number from another month does not hide a later
						// match.
						if (isSigned(days, months, days_add, currentMonth)) {
							Log.e("TAG", "********111***********>");
							this.signFlag = "SIGNED";
						}else{
							this.signFlag = "";
						}
						// Later assignments overwrite this cell: on the current page, today
						// becomes TODAY unless checkPass is set, and any later day becomes
						// UNREACH_DAY with no sign flag.
						weekRow.days[j]=new DayCell(CalendarDate.withDay(currentDate, days_add),DayType.CURRENT_MONTH_DAY,j,i,this.signFlag);
						if(currentPage&&days_add==productDays&&!checkPass){
							CalendarDate currentDate=CalendarDate.withDay(CalendarCard.currentDate, days_add);
							weekRow.days[j]=new DayCell(currentDate,DayType.TODAY,j,i,dayFlag);
						}
						if(currentPage&&days_add>productDays){
							weekRow.days[j]=new DayCell(CalendarDate.withDay(currentDate, days_add),DayType.UNREACH_DAY,j,i,"");
						}
						continue;
					}
					if(currentIndex<firstDayWeek&&i!=0){
						// Counts back from the previous month's last day; with lastMonthDays 31
						// and firstDayWeek 3, slots 0, 1 and 2 get 29, 30 and 31.
						int tmp=lastMonthDays-(firstDayWeek-currentIndex-1);
						// In January the previous month is looked up as month 12.
						if (currentMonth == 1) {
							if (isSigned(days, months, tmp, 12))
								this.signFlag = "SIGNED";
							else
								this.signFlag = "";
						} else {
							if (isSigned(days, months, tmp, currentMonth - 1))
								this.signFlag = "SIGNED";
							else
								this.signFlag = "";
						}
						weekRow.days[j]=new DayCell(new CalendarDate(currentDate.year,currentDate.month-1,
								lastMonthDays-(firstDayWeek-currentIndex-1)),DayType.PAST_MONTH_DAY,j,i,this.signFlag);
						continue;
					}
					// Days of the next month restart at 1: with the numbers above, slot 33 gets 33
					// - 3 - 30 + 1 = 1. Row 6 is filled here only once hasSixthRow is set, and row
					// 7 never is.
					if(((currentIndex>=firstDayWeek+currentMonthDays&&i<6))||(hasSixthRow&&i!=7)){
						weekRow.days[j]=new DayCell(new CalendarDate(currentDate.year,currentDate.month+1,
								currentIndex-firstDayWeek-currentMonthDays+1),DayType.NEXT_MONTH_DAY,j,i,"");
					}
				}
			}
		}catch(Exception e){
			LogTool.e(e);
		}
			
	}

	public CalendarCard(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs,defStyleAttr);
		this.context=context;
		initView(context);
		
	}
	
	public CalendarCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView(context);
	}

	public CalendarCard(Context context) {
		super(context);
		this.context=context;
		initView(context);
		
	}
	
	/**
	 * 初始化日历显示
	 */
	private void initView(Context context){
		try{
			
		signRecords=new ArrayList<IntPair>();
		textPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.parseColor("#858585"));
		signPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		initData();
		
		}catch(Exception e){
			LogTool.e(e);
		}
		
	}
	
	/**
	 * Rebuilds every row from the new sign data and requests a redraw.
	 */
	public  void setCalendarData(String dayFlag,List<IntPair> list,boolean checkPass){
		
		buildCalendar(dayFlag,list,checkPass);
		invalidate();
	}
	
	//日期类型
	enum DayType{
		//今天
		TODAY,
		//当月日期
		CURRENT_MONTH_DAY,
		//非当月日期
		PAST_MONTH_DAY,
		/**
		 * NEXT_MONTH_DAY shares PAST_MONTH_DAY's lighter colour in draw; UNREACH_DAY gets the same
		 * colour as an ordinary day of the month.
		 */
		NEXT_MONTH_DAY,
		UNREACH_DAY
	}
	
	class DayCell{
		//绘制格子位置Y
		public int row;
		//绘制格子位置X
		public int column;
		
		//绘制的日期数字
		public CalendarDate date;
		//当前日期格子的日期类型
		public DayType type;
		
		/**
		 * Compared with "SIGNED" and "SIGNEDTODAY" in draw; any other value, including "", draws
		 * no icon.
		 */
		public String signFlag;

		public DayCell(CalendarDate date, DayType dayType, int column,int row, String signFlag) {
			this.date=date;
			this.type=dayType;
			this.column=column;
			this.row=row;
			this.signFlag=signFlag;
		}
		
		/**
		 * 绘制日期表格Cell，绘制日期文本，已签到则绘制签到图标
		 */
		public void draw(Canvas canvas){
			try{
			String text=date.day+"";
			switch(type){
			case CURRENT_MONTH_DAY:
				textPaint.setColor(Color.parseColor("#858585"));//灰色
				break;
			case PAST_MONTH_DAY:
			case NEXT_MONTH_DAY:
				textPaint.setColor(Color.parseColor("#CCCCCC"));//灰色
				break;
			case TODAY:
				if (signFlag.equals("SIGNEDTODAY")) {
					Bitmap signBitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.qd);
					// The icon is a square of cellWidth / 3 + 9 pixels; with cellWidth 90 that is
					// 39.
					int radio = cellWidth / 3;
					signBitmap = Bitmap.createScaledBitmap(signBitmap, radio+9, radio+9,true);
					canvas.drawBitmap(
							signBitmap,
							(float) ((column + 0.35) * cellWidth - textPaint
									.measureText(text, 0, 1) / 2),
							(float) ((row - 0.05) * cellHeight - textPaint
									.measureText(text, 0, 1) / 2)+30,
							signPaint);
					CalendarCard.this.signFlag = "";
				}
				break;
			case UNREACH_DAY:
				textPaint.setColor(Color.parseColor("#858585"));//灰色
				break;
			default:
				break;
			}
			// Header cells show a weekday character instead of a number, with 日 in column 0.
			if(row==0){
				if(column==0)
					text="日";
				else if(column==1)
					text="一";
				else if(column==2)
					text="二";
				else if(column==3)
					text="三";
				else if(column==4)
					text="四";
				else if(column==5)
					text="五";
				else if(column==6)
					text="六";
			}
			//居中处理，注意前面三个参数
			canvas.drawText(text, (float)((column+0.5)*cellWidth-textPaint.measureText(text)/2)
					, (float)((row+0.7)*cellHeight-textPaint.measureText(text,0,1)/2)+30,textPaint);
			// The text above is centred by taking half its measured width from (column + 0.5) *
			// cellWidth, so with cellWidth 100 column 2 centres on 250. The icon is drawn after
			// the text, so it sits on top.
			if (signFlag.equals("SIGNED")) {
				Bitmap signBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.qd);
				int radio = cellWidth / 3;
				 signBitmap = Bitmap.createScaledBitmap(signBitmap, radio+9, radio+9,true);
				canvas.drawBitmap(
						signBitmap,
						(float) ((column + 0.35) * cellWidth - textPaint
								.measureText(text, 0, 1) / 2),
						(float) ((row - 0.05) * cellHeight - textPaint
								.measureText(text, 0, 1) / 2)+30,
						signPaint);
				CalendarCard.this.signFlag = "";
			}
			}catch(Exception e){
				LogTool.e(e);
			}
		}
	}
	
	class WeekRow{
		/**
		 * 所在行数
		 */
		public int weekIndex;
		/**
		 * 日期格子Cell数组
		 */
		public DayCell[] days=new DayCell[7];
		
		public void draw(Canvas canvas){
			for(int i= 0;i<days.length;i++){
				// Cells that buildCalendar left unfilled are null and skipped.
				if (days[i] != null)
					days[i].draw(canvas);
			}
		}
		
		WeekRow(int weekIndex){
			this.weekIndex=weekIndex;
		}
	}
	/**
	 * 绘制日历控件
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		
		try{
			super.onDraw(canvas);
			for(int i=0;i<8;i++){
				if (weekRows[i] != null)
					weekRows[i].draw(canvas);
			}
		}catch(Exception e){
			LogTool.e(e);
		}
		
	}

	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		try{
		
		
		super.onSizeChanged(w, h, oldw, oldh);
		
		viewWidth=w;
		viewHeight=h;
		
		// Seven columns and eight rows, header included; with w 700 each cell is 100 wide and the
		// text size becomes 33.
		cellWidth=viewWidth/7;
		cellHeight=viewHeight/8;
		
		if(!sizeReady){
			sizeReady=true;
		
		}
		
		textPaint.setTextSize(cellWidth/3);
		
		}catch(Exception e){
			LogTool.e(e);
		}
	}
	
}
