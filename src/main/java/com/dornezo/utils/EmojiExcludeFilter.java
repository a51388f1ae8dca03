/*
 * Input filter that rejects the whole inserted chunk if any character is a surrogate or
 * other-symbol, which covers most emoji. Returning null keeps the input unchanged.
 */
package com.dornezo.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class EmojiExcludeFilter implements InputFilter {
	    @Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	       for (int index = start; index < end; index++) {
	           int type = Character.getType(source.charAt(index));

	           if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
	               return "";
	           }
	       }
	       return null;
	   }
}
