/*
 * Builds a full-size image view for the URL passed in the "url" argument, stretching the picture
 * to fill it. An empty URL shows the loading placeholder; otherwise the shared image loader is
 * asked for the bitmap, which is shown at once if it is returned, and a bitmap that arrives later
 * through the callback is applied to the same view.
 */
package cn.com.rentera.lsdqt.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;

import cn.com.rentera.lsdqt.MyApplication;
import cn.com.rentera.lsdqt.R;
import cn.com.rentera.lsdqt.other.AsyncImageLoader;

public class ImagFragment extends Fragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		ImageView imag = new ImageView(getActivity());
		imag.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
    	imag.setScaleType(ImageView.ScaleType.FIT_XY);
    	
		// A missing "url" argument gives null, which fails the empty check below and so is handed
		// to the loader.
		String url = getArguments().getString("url");
		if("".equals(url)){
			imag.setImageResource(R.drawable.icon_onloading);
		}else{
    		try{
    			imag.setTag(url);
    			Bitmap bitmap = MyApplication.getInstance().getImageloader().loadBitmap(getActivity(), url, 
    					new AsyncImageLoader.ImageCallback() {
    						@Override
    						public void imageLoaded(Bitmap imageDrawable,String imageUrl, ImageView imageView) {
    							// Only a non-null bitmap and a non-null view are applied, so a
    							// later load that yields nothing leaves the placeholder in place.
    							if(imageDrawable!=null){
    								if(imageView!=null){
        								imageView.setImageBitmap(imageDrawable);
        							}
    							}
    						}
    						@Override
    						public void download() {
    						}
    					}, imag);
    			// A null return shows the placeholder, which the callback above replaces if it
    			// later receives a bitmap.
    			if(bitmap==null){
    				imag.setImageResource(R.drawable.icon_onloading);
    			}else{
    				imag.setImageBitmap(bitmap);
    			}			
    		}catch(Exception e){
    			imag.setImageResource(R.drawable.icon_onloading);
    		}
		}
	    	return imag;
	    } 
	}
