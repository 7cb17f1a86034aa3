/*
 * Reorders a list in place so address lengths run from longest to shortest, using selection sort;
 * sort and sort2 differ only in the list's element type.
 */
package com.bririvo.quickhelpclient.util;

import com.bririvo.quickhelpclient.model.InterfaceAddress;

import java.util.List;

/**
 * 按地址长度从长到短排序
 */
public class UtilSort {
	public static void sort(List<InterfaceAddress> mLists){
		int size=mLists.size();
		InterfaceAddress mMax,temp,first;
		int index=0;
		for (int i = 0; i < size-1; i++) {
			first=mLists.get(i);
			mMax=first;
			index=i;
			for (int j = i+1; j < size; j++) {
				temp=mLists.get(j);
				// The strict comparison keeps the earliest of equal lengths. Lengths 3,7,5 become
				// 7,3,5 and then 7,5,3.
				if(mMax.getAddress().length()<temp.getAddress().length()){
					mMax=temp;
					index=j;
				}
			}
			// Swapping only when a longer entry was found avoids needless writes.
			if (index!=i) {
				mLists.set(i, mMax);
				mLists.set(index,first);
			}
		}
	}
	public static <T extends InterfaceAddress> void sort2(List<T> mLists) {
		int size = mLists.size();
		T mMax, temp, first;
		int index = 0;
		for (int i = 0; i < size - 1; i++) {
			first = mLists.get(i);
			mMax = first;
			index = i;
			for (int j = i + 1; j < size; j++) {
				temp = mLists.get(j);
				if (mMax.getAddress().length() < temp.getAddress().length()) {
					mMax = temp;
					index = j;
				}
			}
			if (index != i) {
				mLists.set(i, mMax);
				mLists.set(index, first);
			}
		}
	}
}
