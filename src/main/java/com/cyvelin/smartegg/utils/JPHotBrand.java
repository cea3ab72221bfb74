/*
 * Decides whether a brand name counts as a hot brand for the category in RunConstant.category_id,
 * using a fixed table from category id to brand names.
 */
package com.cyvelin.smartegg.utils;

import com.cyvelin.smartegg.constant.RunConstant;

import java.util.HashMap;
import java.util.Map;

public class JPHotBrand {
	/**
	 * Every listed category id maps to an empty array, so isJPHot returns the caller's default for
	 * these ids as well as for unlisted ones.
	 */
	private static final Map<Long, String[]> brands = new HashMap<Long, String[]>() {
	{
		put(2l, new String[] {

		});
		put(4l, new String[] {

		});

		put(36l, new String[] {

		});
		put(6l, new String[] {

		});
		put(8l, new String[] {

		});

		put(10l, new String[] {

		});
		put(12l, new String[] {

		});
		put(14l, new String[] {

		});
		put(16l, new String[] {

		});
		put(18l, new String[] {

		});
		put(20l, new String[] {

		});
		put(22l, new String[] {

		});
		put(24l, new String[] {

		});
		put(26l, new String[] {

		});
		put(28l, new String[] {
		
		});
		put(30l, new String[] {

		});
		put(32l, new String[] {

			});
		put(34l, new String[] {

		});

		put(40l, new String[] {

		});
	}
	};

	/**
	 * return true if 'brandName' is hot brand of the current category,
	 * or 'defualtVaule' if the category has no hot brands
	 */
	public static boolean isJPHot(String brandName,boolean defualtVaule) {
		String[] brandNames = brands.get(RunConstant.category_id);
		// A missing or empty list returns the caller's default rather than false; a non-empty list
		// needs an exact, case-sensitive match.
		if (brandNames == null || brandNames.length == 0)
			return defualtVaule;
		for (String name : brandNames) {
			if (name.equals(brandName)) {
				return true;
			}
		}
		return false;
	}
}
