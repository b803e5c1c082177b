/*
 * Shows a score string of up to four characters as digit images in four fixed ImageView slots.
 * setText splits the string into one character per slot, placing the characters by length.
 * setImage then hides empty slots and picks a digit drawable for the rest, so every call redraws
 * all four slots.
 */
package com.norbemex.wisdom.teaching.score.view;

import android.view.View;
import android.widget.ImageView;

import com.norbemex.wisdom.teaching.R;

public class AppShowScoreWidget {

	private String part1;
	private String part2;
	private String part3;
	private String part4;

	private ImageView imageView01;
	private ImageView imageView02;
	private ImageView imageView03;
	private ImageView imageView04;

	public AppShowScoreWidget(ImageView img1, ImageView img2, ImageView img3,
			ImageView img4) {
		imageView01 = img1;
		imageView02 = img2;
		imageView03 = img3;
		imageView04 = img4;

	}

	/**
	 * Hides all four slots; a later setText makes the filled ones visible again.
	 */
	public void hideView() {
		imageView01.setVisibility(View.GONE);
		imageView02.setVisibility(View.GONE);
		imageView03.setVisibility(View.GONE);
		imageView04.setVisibility(View.GONE);
	}

	public void setText(String text) {

		// Reset each slot first, so text of any length other than 1 to 4 leaves all four slots
		// hidden.
		part1 = "";
		part2 = "";
		part3 = "";
		part4 = "";
		// Slot placement depends on length. For example, "9.5" fills slots 2 to 4 with 9, dot and
		// 5 and hides slot 1, and a single character goes in slot 2.
		switch (text.length()) {
		case 1:
			substring1(text);
			break;
		case 2:
			substring2(text);
			break;
		case 3:
			substring3(text);
			break;
		case 4:
			substring4(text);
			break;
		}
		setImage(part1, imageView01);
		setImage(part2, imageView02);
		setImage(part3, imageView03);
		setImage(part4, imageView04);
	}
	
	private void substring1(String text){
		part2 = text;
	}
	
	private void substring2(String text){
		part1 = text.substring(0, 1);
		part2 = text.substring(1);
	}
	
	private void substring3(String text){
		part2 = text.substring(0, 1);
		part3 = text.substring(1, 2);
		part4 = text.substring(2);
	}
	
	private void substring4(String text){
		part1 = text.substring(0, 1);
		part2 = text.substring(1, 2);
		part3 = text.substring(2, 3);
		part4 = text.substring(3);
	}
	
	private void setImage(String part,ImageView imageView){
		if(part == null || part.equals("")){
			imageView.setVisibility(View.GONE);
		}else{
			imageView.setVisibility(View.VISIBLE);
			// A dot uses the drawable numbered 10. Any other character must be a digit, since
			// parseInt throws on non-numeric text.
			if(".".equals(part)){
				imageView.setBackgroundResource(R.drawable.app_fenshu_10_img);
			}else{
				switch(Integer.parseInt(part)){
				case 0:
					imageView.setBackgroundResource(R.drawable.app_fenshu_00_img);
					break;
				case 1:
					imageView.setBackgroundResource(R.drawable.app_fenshu_01_img);
					break;
				case 2:
					imageView.setBackgroundResource(R.drawable.app_fenshu_02_img);
					break;
				case 3:
					imageView.setBackgroundResource(R.drawable.app_fenshu_03_img);
					break;
				case 4:
					imageView.setBackgroundResource(R.drawable.app_fenshu_04_img);
					break;
				case 5:
					imageView.setBackgroundResource(R.drawable.app_fenshu_05_img);
					break;
				case 6:
					imageView.setBackgroundResource(R.drawable.app_fenshu_06_img);
					break;
				case 7:
					imageView.setBackgroundResource(R.drawable.app_fenshu_07_img);
					break;
				case 8:
					imageView.setBackgroundResource(R.drawable.app_fenshu_08_img);
					break;
				case 9:
					imageView.setBackgroundResource(R.drawable.app_fenshu_09_img);
					break;
				}				
			}
		}
	}

}
