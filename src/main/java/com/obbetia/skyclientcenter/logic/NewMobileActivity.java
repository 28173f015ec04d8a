/*
 * Base activity that puts every subclass screen inside a TitleBarContainer. onCreate calls
 * register, then initUI builds the container, sets it as the content view and makes the title
 * bar's left item call onBackPressed. Subclasses then call setContent to place their own layout in
 * it; findViewByChildId searches only that content, while the title-bar getters search the whole
 * window. As a UICallBack it has an empty refreshData and log-only register and unregister, which
 * subclasses can override and which onCreate and onDestroy call.
 */
package com.obbetia.skyclientcenter.logic;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.obbetia.skyclientcenter.ui.TitleBarContainer;
import com.obbetia.skypai.R;

public abstract class NewMobileActivity extends Activity implements UICallBack {

	private String TAG = "NewMobileActivity";

	/**
	 * Created in initUI, so it is null until super.onCreate has run; setContent and the title-bar
	 * methods must be called after that.
	 */
	protected TitleBarContainer baseLayout = null;
	protected ViewGroup contentView = null;

	@Override
	public void refreshData(Object... param) {
	}// end of callback

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// register runs before initUI, so an overriding register cannot yet find any title-bar
		// view.
		register();
		initUI();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregister();
	}

	/**
	 * 不推荐使用android:background="@color/color_K"等资源文件设置背景色
	 * 使用中发现是设置背景图后，在部分手机上仍然显示背景图，原因是系统没释放背景图
	 * @param resId layout resource to add to titlelayout
	 **/
	public void setContent(int resId) {
		if (baseLayout != null) {
			contentView = (ViewGroup) View.inflate(this, resId, null);
		}
		baseLayout.setContent(contentView);
	}

	/**
	 * 警告:
	 * 
	 * 不推荐使用android:background="@color/color_K"等资源文件设置背景色
	 * 使用中发现是设置背景图后，在部分手机上仍然显示背景图，原因是系统没释放背景图
	 * @param content  view that you want to add to titlelayout        
	 */
	public void setContent(View content){
		if (baseLayout != null) {
			// content must be a ViewGroup, or the cast throws ClassCastException.
			contentView = (ViewGroup) content;
		}
		baseLayout.setContent(contentView);
	}
	
	/**
	 * 设置Title Bar可见/不可见
	 */
	public void setTitleBarVisible(boolean visible) {
		if (visible) {
			baseLayout.getTitleBar().setVisibility(View.VISIBLE);
		} 
		else {
			baseLayout.getTitleBar().setVisibility(View.GONE);
		}

	}

	/**
	 * 根据id在布局中查询到相应的view
	 * @param id
	 * @return View
	 */
	public View findViewByChildId(int id) {
		if (contentView == null) {
			return null;
		}
		return contentView.findViewById(id);
	}
	
	/**
	 * 设置左侧按钮
	 * @param listener 左侧按钮图
	 */
	public void setTBLeftListener(OnClickListener listener)
	{
		if(listener != null)
		{
			// The left item is found through the activity's window, so this works only once initUI
			// has set the container as the content view.
			getTBLeftItem().setOnClickListener(listener);
		}
	}
	
	/**
	 * 设置右侧按钮
	 * @param listener 右侧按钮图
	 */
	public void setTBRightListener(OnClickListener listener)
	{
		if(listener != null)
		{
			getTBRightItem().setOnClickListener(listener);
		}
	}
	
	/**
	 * 获取标题栏的view
	 * @return
	 */
	public View getTitleBar(){
		return findViewById(R.id.titleBar);
	}
	
	/**
	 * 获取play页右侧遥控view
	 * @return
	 */
	public View getRemoteButton(){
		return findViewById(R.id.remote_button);
	}
	
	/**
	 * 获取play页右侧任务栏view
	 * @return
	 */
	public View getDeviceButton(){
		return findViewById(R.id.device_bg);
	}
	
	/**
	 * 获取title bar的高度以及手机顶部状态栏的高度
	 * @return
	 */
	public int getTittleHeight()
	{
		Rect frame = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // frame.top is where the visible window area starts below the status bar. For example, a
        // 50 px status bar and a 96 px title bar give 146. Before layout, getHeight returns 0 and
        // only frame.top is counted.
        return frame.top + getTitleBar().getHeight();
	}
	
	/**
	 * 获取左侧按钮
	 * @return
	 */
	public View getTBLeftItem()
	{
		return findViewById(R.id.titlebar_left);
	}
	
	/**
	 * 获取标题
	 * @return
	 */
	public View getTBMiddleText()
	{
		return findViewById(R.id.titlebar_middle_text);
	}
	
	/**
	 * 获取右侧按钮
	 * @return
	 */
	public View getTBRightItem()
	{
		return findViewById(R.id.titlebar_right);
	}
	
	/**
	 * initialize titlebar UI and background
	 */
	private void initUI() 
	{
		
		Log.v("titlebar", "initUI()");
		
		baseLayout = new TitleBarContainer(this);

		baseLayout.setBackgroundColor(getResources().getColor(R.color.color_K));
		
		setContentView(baseLayout);
		
		// Must come after setContentView, because getTBLeftItem looks the view up in the window.
		setTBLeftListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
			
		});
	}

	@Override
	public void register() {
		Log.i("totem", "NewMobileActivity->register");
	}

	@Override
	public void unregister() {
		Log.i("totem", "NewMobileActivity->unregister");
	}
}
