/*
 * Shows a bottom popup with a slide switch that turns the vehicle's lock on or off: a toggle sends
 * a lock command, starts a 5-second status poll and plays a stepped spinning-icon sequence. One
 * Handler drives it all on its looper: message 0 runs a status query, message 1 advances the
 * closing sequence and message 2 advances the opening sequence, with the shared field step
 * counting progress. Each finished spin posts the next message, so steps run one after another.
 * When the poll sees the target lock value it stops polling, shortens later spins and reports
 * through OnFinishListener; dismiss stops the timer and drops pending messages.
 */
package com.fentarex.niu.ui.ebicycle;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.EbicycleIntelligentObject;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class EbicycleLostPopWindow extends PopupWindow{

	private Context context;
	private View rootView;
	private Timer timer;
	private Handler handler;
	private ImageView lockIcon,electricIcon,wheelIcon;
	private TextView lockLabel,electricLabel,wheelLabel;
	private LinearLayout openedLayout,electricLayout,wheelLayout;
	private EbSwitchButton slideSwitch;
	private TextView title,stateText,slideText;
	/**
	 * Step indices of the three-icon sequence; the opening sequence also uses stepEnd + 1 (3) as
	 * its final step.
	 */
	private final int stepStart = 0,stepMiddle = 1,stepEnd = 2;
	/**
	 * Full spin length in milliseconds; once fastAnimation is set, each step uses 1000 ms instead.
	 */
	private final float animationDuration = 10 * 1000;
	/**
	 * Set by the status poll once the server reports the target lock value, so steps started
	 * afterwards finish in one second; reset to false on every toggle.
	 */
	private boolean fastAnimation = false;
	/**
	 * Read once when the popup is built; this session's uid and token go into every request.
	 */
	private UserSession user = UserMemoryCache.getInstance().getUser();
	private String udid;
	private OnFinishListener finishListener = null;

	//标志锁的状态，初始化为close,即0
	private int step = 0, state = 0;
	/**
	 * Filled on each opening step so that a step's icon and label can be reached by index: 0 lock,
	 * 1 electric, 2 wheel.
	 */
	private ImageView[] lockIcons = new ImageView[3]; 
	private TextView[] lockTexts = new TextView[3]; 

	/**
	 * Builds a full-width, focusable popup that closes on an outside touch. The switch is set
	 * before its change listener is attached, so the initial setChecked sends no command.
	 */
	public EbicycleLostPopWindow(final Activity context,String udid)
	{
		this.context = context;
		this.udid = udid;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.ebicycle_bottom_popwindow, null);
		this.setContentView(rootView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.PopupMenu_Care);
		this.update();
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);

		title=(TextView)rootView.findViewById(R.id.ebicycle_lost_tv);
		lockLabel =(TextView)rootView.findViewById(R.id.eb_tvLock);
		electricLabel = (TextView)rootView.findViewById(R.id.eb_tvEle);
		wheelLabel = (TextView)rootView.findViewById(R.id.eb_tvWheel);
		lockIcon = (ImageView)rootView.findViewById(R.id.eb_ivLock);
		electricIcon = (ImageView)rootView.findViewById(R.id.eb_ivEle);
		wheelIcon = (ImageView)rootView.findViewById(R.id.eb_ivWheel);
		openedLayout = (LinearLayout)rootView.findViewById(R.id.ebicycle_isopen_ll);
		electricLayout = (LinearLayout)rootView.findViewById(R.id.eb_llEle);
		wheelLayout = (LinearLayout)rootView.findViewById(R.id.eb_llWheel);
		stateText = (TextView)rootView.findViewById(R.id.ebicycle_slide_tvState);
		final LinearLayout closedLayout = (LinearLayout)rootView.findViewById(R.id.eb_llClose);
		slideText = (TextView)rootView.findViewById(R.id.ebicycle_tvSlide);
		slideSwitch = (EbSwitchButton)rootView.findViewById(R.id.ebicycle_btnSlide);
		// state is still 0 here, so the popup always starts in the closed look with the switch
		// checked; setFlag(1) switches it to the open look.
		if(state == 0)
		{
			slideText.setVisibility(View.VISIBLE);
			slideText.setText(context.getString(R.string.eb_slide_open));
			slideText.setTextColor(context.getResources().getColor(R.color.care_light_text_color));
			title.setText(context.getString(R.string.eb_close_lost_title));
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(context.getString(R.string.eb_close));
			slideSwitch.setChecked(true);
		}
		else if(state == 1)
		{
			slideText.setVisibility(View.VISIBLE);
			slideText.setText(context.getString(R.string.eb_slide_close));
			slideText.setTextColor(context.getResources().getColor(R.color.white));
			title.setText(context.getString(R.string.eb_open_lost_title));
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(context.getString(R.string.eb_open));
			slideSwitch.setChecked(false);
		}

		// Unchecked means open: send lock value 1 and run the opening sequence. Checked means
		// close: send 0 and run the closing sequence. The switch stays disabled until the
		// sequence's last step re-enables it, so a second toggle cannot start an overlapping run.
		slideSwitch.setOnCheckedChangeWidgetListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				step = 0;
				if(!isChecked)
				{
					slideSwitch.setEnabled(false);
					stateText.setVisibility(View.GONE);
					openedLayout.setVisibility(View.VISIBLE);
					electricLabel.setText(context.getString(R.string.eb_wait));
					lockLabel.setText(context.getString(R.string.eb_wait));
					wheelLabel.setText(context.getString(R.string.eb_wait));
					title.setText(EbicycleLostPopWindow.this.context.getString(R.string.eb_open_lost_title));
					fastAnimation = false;
					sendLockCommand(1);
					startPolling(true);
				}
				else
				{
					slideSwitch.setEnabled(false);
					openedLayout.setVisibility(View.GONE);
					stateText.setVisibility(View.GONE);
					closedLayout.setVisibility(View.VISIBLE);
					title.setText(EbicycleLostPopWindow.this.context.getString(R.string.eb_close_lost_title));
					fastAnimation = false;
					sendLockCommand(0);
					startPolling(false);
				}
			}
		});

		// Hides the hint text while the switch is in the checked position and shows it otherwise.
		slideSwitch.setOnSlideListener(new EbSwitchButton.OnSlideListener() {
			@Override
			public void onSlide(boolean checked) {
				if(checked)
				{
					slideText.setVisibility(View.GONE);
				}
				else{
					slideText.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Only a value of 1 changes the display; any other value is stored but leaves the current
	 * texts and switch position as they are.
	 */
	public void setFlag(int stateFlag)
	{
		state = stateFlag;
		if(state == 1)
		{
			slideText.setVisibility(View.VISIBLE);
			slideText.setText(context.getString(R.string.eb_slide_close));
			slideText.setTextColor(context.getResources().getColor(R.color.white));
			title.setText(context.getString(R.string.eb_open_lost_title));
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(context.getString(R.string.eb_open));
			slideSwitch.setChecked(false);
		}
	}

	/**
	 * Must be called before the switch is toggled, because the status query calls this listener
	 * without a null check once the lock value matches.
	 */
	public void setOnFinishListener(OnFinishListener listener)
	{
		finishListener = listener;
	}
	
	/**
	 * Creates a fresh Timer on each run because a Timer cannot schedule again after stopTimer
	 * cancels it. The Handler is bound to the calling thread's looper, so ticks from the timer's
	 * background thread become message 0, and the query and all view changes run on the handler's
	 * thread.
	 */
	private void startPolling(final boolean isOpen)
	{
		timer = new Timer();									//每次都重新初始化Timer和Handler
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what)
				{
				case 0://轮询当前状态
					queryLockInfo(isOpen);
					break;
				case 1://动画播放到某个阶段，开始关闭
					playCloseAnimation(step);
					// step is incremented after the step plays, and a message posted from inside
					// playCloseAnimation is queued behind this call, so it sees the new value.
					// Example: step 0 starts the spin and becomes 1; the spin's end posts message
					// 1; step 1 shows the finished text and becomes 2; step 2 restores the closed
					// look, and the switch is re-enabled.
					if(step < stepEnd)
						step++;
					else
					{
						handler.removeMessages(1);
						slideSwitch.setEnabled(true);
					}
					break;
				case 2://动画播放到某个阶段，开始打开
					playStepAnimation(step);
					// Runs steps 0 through 3. Steps 0 to 2 spin the lock, electric and wheel icons
					// in turn, each posting message 2 when its spin ends. Step 3 restores the open
					// look, after which the counter stays at 3 and the switch is re-enabled.
					if(step <= stepEnd)
						step++;
					else
					{
						handler.removeMessages(2);
						slideSwitch.setEnabled(true);
					}
					break;
				default:
					break;
				}
			}
		};

		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		// The first poll runs at once and then every 5000 ms; the first sequence step waits 500
		// ms.
		timer.schedule(timerTask, 0, 5*1000);
		if(isOpen)
			handler.sendEmptyMessageDelayed(2, 500);
		else 
			handler.sendEmptyMessageDelayed(1,500);
	}

	/**
	 * Sends the lock value (1 open, 0 close) with the session's uid and token. The response only
	 * gets default handling; the status poll decides when the change is complete.
	 */
	private void sendLockCommand(int command)
	{
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("udid", udid);
		map.put("uid",user.getUid());
		map.put("token",user.getToken());
		map.put("lock",String.valueOf(command));
		new RequestTemplate().getForObject("https://api.ebike.example/ev/lock?token={token}&udid={udid}&uid={uid}&lock={lock}",
				BaseResponse.class, new DefaultHttpListener(context) {
			@Override
			protected void onResponseNormal(Object response) {
				handleLockResponse((BaseResponse)response);
			}

			protected void handleLockResponse(BaseResponse baseResponse){
				super.onResponseNormal(baseResponse);
			}
		}, map);
	}

	/**
	 * Fetches the current lock state. When its lock value equals the target (1 when opening, 0
	 * when closing), it stops the poll, sets fastAnimation and passes the new state text to
	 * finishListener. A response without data or with the other value leaves the poll running for
	 * the next 5-second tick.
	 */
	private void queryLockInfo(final boolean isOpen)
	{
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("udid",udid);
		map.put("uid",user.getUid());
		map.put("token",user.getToken());
		new RequestTemplate().getForObject("https://api.ebike.example/ev/info?token={token}&udid={udid}&uid={uid}",
				EbicycleIntelligentObject.class, new DefaultHttpListener() {
			@Override
			protected void onResponseNormal(Object response) {
				handleInfoResponse((EbicycleIntelligentObject)response);
			}

			protected void handleInfoResponse(EbicycleIntelligentObject object){
				super.onResponseNormal(object);
				if(!isOpen)
				{
					if(object.getData()!=null)
					{
						if(object.getData().getLock().intValue() == 0)
						{
							// Shortens only steps started after this point; a spin already running
							// keeps its length.
							fastAnimation = true;
							stopTimer();
							handler.removeMessages(0);
							finishListener.onFinish(context.getString(R.string.eb_close));
						}
					}
				}
				else
				{
					if(object.getData()!=null)
					{
						if(object.getData().getLock().intValue() == 1)
						{
							fastAnimation = true;
							stopTimer();
							handler.removeMessages(0);
							finishListener.onFinish(context.getString(R.string.eb_open));
						}
					}
				}
			}
		}, map);
	}
	/**
	 * 
	 * @param step:{0,1,2} 分别对应三个阶段：处理指令、发送指令、打开完成；3 表示全部完成
	 */
	private void playStepAnimation(int step)
	{
		lockIcons[0] =lockIcon; lockIcons[1]=electricIcon; lockIcons[2] = wheelIcon;
		lockTexts[0]=lockLabel; lockTexts[1]=electricLabel; lockTexts[2]= wheelLabel;
		// Rotation is (duration/1000)*360 degrees, so the speed stays one turn per second: 10000
		// ms gives 3600 degrees (ten turns), and the fast 1000 ms gives 360 degrees.
		float duration = fastAnimation ? 1000 : animationDuration;//speed up or not?
		final int index = step;
		//旋转动画
		Animation mAnimation = new RotateAnimation(0,(duration/1000)*360, 
				Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		mAnimation.setDuration((long)duration);
		mAnimation.setInterpolator(new LinearInterpolator());
		mAnimation.setRepeatCount(0);
		// Step 3 starts no spin; it restores the open look and ends polling and queued messages.
		if(index == (stepEnd + 1))
		{
			//第四步，单车安全锁自身也开启，开启状态
			openedLayout.setVisibility(View.GONE);
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(context.getString(R.string.eb_open));
			slideText.setVisibility(View.VISIBLE);
			slideText.setText(context.getString(R.string.eb_slide_close));
			slideText.setTextColor(context.getResources().getColor(R.color.white));
			stopTimer();
			clearMessages();
		}
		else
		{
			slideText.setVisibility(View.GONE);
			// Swaps the step's label for its spinning icon; the listener below swaps them back and
			// writes the finished text when the spin ends.
			lockTexts[index].setVisibility(View.GONE);
			lockIcons[index].setVisibility(View.VISIBLE);
			lockIcons[index].startAnimation(mAnimation);

			//设置锁或底部titile内容的变化
			if(index == stepStart)
			{
				// Step 0 marks the two later steps as waiting and dims their rows to half opacity;
				// steps 1 and 2 set the previous label's text and bring a row back to full
				// opacity.
				lockTexts[index+1].setVisibility(View.VISIBLE);
				lockTexts[index+1].setText(context.getString(R.string.eb_wait));
				electricLayout.setAlpha(0.5f);
				lockTexts[index+2].setVisibility(View.VISIBLE);
				lockTexts[index+2].setText(context.getString(R.string.eb_wait));
				wheelLayout.setAlpha(0.5f);
			}
			if(index == stepMiddle)
			{
				lockTexts[index-1].setVisibility(View.VISIBLE);
				lockTexts[index-1].setText(context.getString(R.string.eb_send));
				electricLayout.setAlpha(1f);
			}
			if(index >stepMiddle)
			{
				lockTexts[index-1].setVisibility(View.VISIBLE);
				lockTexts[index-1].setText(context.getString(R.string.eb_finish));
				wheelLayout.setAlpha(1f);
			}
		}
		//当动画停止时图标的变化
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(index >  stepEnd)
				{
					openedLayout.setVisibility(View.GONE);
					stateText.setVisibility(View.VISIBLE);
					handler.removeMessages(2);
				}
				else
				{
					// Posting message 2 here chains the next step to the end of this spin, so
					// steps never overlap.
					lockIcons[index].clearAnimation();
					lockIcons[index].setVisibility(View.GONE);
					lockTexts[index].setVisibility(View.VISIBLE);
					lockTexts[index].setText(context.getString(R.string.eb_finish));
					handler.sendEmptyMessage(2);
				}
			}
		});
	}

	/**
	 * 
	 * @param step：{0,1,2} 分别对应三个阶段：处理指令、发送指令、关闭完成
	 */
	private void playCloseAnimation(int step)
	{
		// Uses one icon and one label in the closed row for every step: step 0 spins the icon,
		// step 1 shows the finished text and posts the next step right away, and step 2 restores
		// the closed look and ends polling.
		final LinearLayout closedLayout = (LinearLayout)rootView.findViewById(R.id.eb_llClose);
		final TextView msgTextView = (TextView)rootView.findViewById(R.id.eb_tvClose);
		final ImageView msgImageView = (ImageView)rootView.findViewById(R.id.eb_ivClose);
		float duration = fastAnimation ? 1000 : animationDuration;//speed up or not?
		final int index = step;
		//旋转动画
		Animation mAnimation = new RotateAnimation(0,(duration/1000)*360, 
				Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		mAnimation.setDuration((long)duration);
		mAnimation.setInterpolator(new LinearInterpolator());
		mAnimation.setRepeatCount(0);
		stateText.setVisibility(View.GONE);
		if(index < 2)
		{
			slideText.setVisibility(View.GONE);
			if(index == 0){
				closedLayout.setVisibility(View.VISIBLE);
				msgTextView.setVisibility(View.GONE);
				msgImageView.setVisibility(View.VISIBLE);
				msgImageView.startAnimation(mAnimation);
			}
			else 
			{
				msgImageView.clearAnimation();
				msgImageView.setVisibility(View.GONE);
				msgTextView.setVisibility(View.VISIBLE);
				msgTextView.setText(context.getString(R.string.eb_finish));
				handler.sendEmptyMessage(1);
			}
		}
		else
		{
			closedLayout.setVisibility(View.GONE);
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(context.getString(R.string.eb_close));
			slideText.setVisibility(View.VISIBLE);
			slideText.setText(context.getString(R.string.eb_slide_open));
			slideText.setTextColor(context.getResources().getColor(R.color.care_light_text_color));
			msgTextView.setVisibility(View.GONE);
			msgImageView.setVisibility(View.VISIBLE);
			stopTimer();
			clearMessages();
		}
		//当动画停止时图标的变化
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(index > 1)
				{
					closedLayout.setVisibility(View.GONE);
					stateText.setVisibility(View.VISIBLE);
				}
				else
				{
					// Only step 0 starts a spin, so this chains step 1 to its end.
					handler.sendEmptyMessage(1);
				}
			}
		});
	}
	
	public interface OnFinishListener{
		public void onFinish(String msg);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		stopTimer();
		clearMessages();
		float alpha = 1.0f;                          //背景恢复不透明
		setWindowAlpha(alpha,(Activity) context);
	}

	/**
	 * Does nothing before the first toggle, when no timer exists yet; purge removes cancelled
	 * tasks and cancel stops further ticks.
	 */
	private void stopTimer()
	{
		if(timer != null)
		{
			timer.purge();
			timer.cancel();
		}

	}
	/**
	 * Removes all three message kinds so that no pending poll or sequence step runs; does nothing
	 * before the first toggle.
	 */
	private void clearMessages()
	{
		if(handler != null)
		{
			handler.removeMessages(0);
			handler.removeMessages(2);
			handler.removeMessages(1);
		}
	}
	/**
	 * Window alpha ranges from 0 (transparent) to 1 (opaque); the attributes are read, changed and
	 * set back so the window picks up the new value.
	 */
	private void setWindowAlpha(float alpha,Activity ctx)
	{
		WindowManager.LayoutParams layoutParams = ctx.getWindow().getAttributes();
		layoutParams.alpha = alpha;
		ctx.getWindow().setAttributes(layoutParams);
	}
}
