package cn.com.rentera.lsdqt.logic;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 加载图片本地或网络的接口回调
 */
public interface ImgCallBack {
	/**
	 * 结果回调
	 * @param mImageView 图片
	 * @param value  结果
	 */
    void resultImgCall( ImageView mImageView, Bitmap value);
}
