/*
 * Shows the logged-in user's nickname, avatar, integral and level, plus a 480×480 QR code. The
 * code's text is the user id, the "aid" extra and the "gid" extra joined by commas, encrypted with
 * AESUtil. All work happens once, in loadData during onCreate, and the only control is the back
 * button.
 */
package com.cytano.youhuoclient.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.UserHolder;
import com.cytano.youhuoclient.bean.User;
import com.cytano.youhuoclient.custom.CircleImageView;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.AESUtil;
import com.cytano.youhuoclient.util.LogUtil;
import com.cytano.youhuoclient.util.QRCodeUtil;

public class MyQrCodeActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = LogUtil.makeLogTag(MyQrCodeActivity.class);
	private Button btn_header_back;
	private TextView tv_name;
	private CircleImageView iv_avatar;
	private TextView tv_level;
	private TextView tv_integral;
	private ImageView iv_qrcode;
	private Integer aid;
	private Integer gid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_qrcode);
		initHead();
		initView();
		initListener();
		loadData();
	}
	

	@Override
	public void initHead() {
		btn_header_back = (Button) findViewById(R.id.btn_header_back);
	}


	@Override
	public void initView() {
		tv_name=(TextView)findViewById(R.id.tv_name);
		iv_avatar=(CircleImageView)findViewById(R.id.iv_avatar);
		iv_qrcode=(ImageView)findViewById(R.id.iv_qrcode);
		tv_level=(TextView)findViewById(R.id.tv_level);
		tv_integral=(TextView)findViewById(R.id.tv_integral);
	}

	
	@Override
	public void initListener() {
		btn_header_back.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		// Any exception, for example from a launch Intent without extras, is printed. It also
		// skips every later step, so the views keep their layout defaults.
		try 
		{
			User user=UserHolder.getInstance().getLoginUser();
			// The avatar is requested only when the user has a non-empty avatar path. The path is
			// placed between the file host and a fixed suffix.
			if(!TextUtils.isEmpty(user.getAvatar()))
			{
				ImageLoader.getInstance().displayImage("http://files.service.example"+user.getAvatar()+"!avatar", iv_avatar);
			}

			// Bundle.getInt returns 0 when a key is absent, so a missing aid or gid becomes 0 in
			// the QR text.
			aid = this.getIntent().getExtras().getInt("aid");
			gid = this.getIntent().getExtras().getInt("gid");
			// For user id 7, aid 3 and gid 2, the text is "7,3,2". Its bytes are encrypted before
			// encoding.
			String qrStr=user.getId()+","+aid+","+gid;
			tv_name.setText(user.getNick());
			tv_integral.setText(user.getIntegral()+"");
			iv_qrcode.setImageBitmap(QRCodeUtil.generateQRCode(new AESUtil()
					.encrypt(qrStr.getBytes()), 480, 480));

			// Only levels 1 to 6 set the text, and any other level leaves the label as the layout
			// defines it.
			switch (user.getLevel()) {
			case 1:
				tv_level.setText("1");
				break;
			case 2:
				tv_level.setText("2");
				break;
			case 3:
				tv_level.setText("3");
				break;
			case 4:
				tv_level.setText("4");
				break;
			case 5:
				tv_level.setText("5");
				break;
			case 6:
				tv_level.setText("6");
				break;
			default:
				break;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_header_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}


}
