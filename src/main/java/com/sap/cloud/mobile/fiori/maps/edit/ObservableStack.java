package com.sap.cloud.mobile.fiori.maps.edit;

import java.util.ArrayDeque;
import java.util.Deque;

/*
 * Custom stack that provides some additional methods
 */
public class ObservableStack<T> {
	/**
	 * Top of stack is the head of the deque, so iterating the deque goes from newest to oldest.
	 */
	private Deque<T> mStack;

	private OnStackChangedListener mStackChangeListener;

	public interface OnStackChangedListener {
		void stackChanged(ObservableStack stack);
	}

	/**
	 * Package-private, so only this package creates stacks.
	 */
	ObservableStack() {
		mStack = new ArrayDeque<T>();
	}

	void setStackChangedListener(OnStackChangedListener listener) {
		mStackChangeListener = listener;
	}

	/**
	 * Pushes the provided item onto the stack
	 * @param item to push on top of the stack
	 */
	public void push(T item) {
		mStack.push(item);
		notifyListener();
	}

	/**
	 * Removes and returns the item on top of the stack
	 *
	 * @return item on top of the stack
	 */

	T pop() {
		// Throws NoSuchElementException when empty; callers check peek first.
		T item = mStack.pop();
		notifyListener();
		return item;
	}
	/**
	 * Returns the item on top of the stack without removing it
	 *
	 * @return item on top of the stack
	 */

	public T peek() {
		// Null when empty.
		return mStack.peek();
	}
	/**
	 * Clears the stack.
	 */
	public void clear() {
		mStack.clear();
		notifyListener();
	}

	/**
	 * Returns the count if items currently on the stack.
	 *
	 * @return number of items in the stack
	 */
	public int size() {
		return mStack.size();
	}

	private void notifyListener() {
		if (mStackChangeListener != null) {
			mStackChangeListener.stackChanged(this);
		}
	}

	/**
	 * Return the stack in its Deque form to enable iterating through the contents of the stack.
	 *
	 * @return a deque that is the underlying stack
	 */
	public Deque<T> getUnderlyingDeque() {
		// Changes made through the deque do not notify the listener.
		return mStack;
	}

}
