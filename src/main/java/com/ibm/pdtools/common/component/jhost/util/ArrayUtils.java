/*
 * Static helpers that pad an iterable to a fixed count, join, slice and concatenate object arrays,
 * concatenate list elements with a prefix and suffix, find an element's index, turn elements into
 * strings and filter an array through a tester. The methods share no state; the slice and
 * concatArrayList overloads funnel into their fullest form, which does the work.
 */
package com.ibm.pdtools.common.component.jhost.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Array utility methods. This class behaves similarly
 * to the Apache Foundation's ArrayUtils class, however the functionality here
 * will cover facets of that class which are unavailable or not easily achieved
 * using Apache's ArrayUtils/Java's language capabilities.
 */
public class ArrayUtils
{

	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$
	
	/**
	 * Yields exactly size elements: the source's elements first, then padding once the source runs
	 * out. Extra source elements are dropped. Example: [a, b] padded to 4 with x gives a, b, x, x.
	 * Each iteration starts over from the source's first element.
	 */
	public static <E> Iterable<E> padTo(Iterable<E> iterable, final E padding, final int size)
	{
		Objects.requireNonNull(iterable, "Please provide a non-null iterable.");
		return new Iterable<E>()
		{
			@Override
			public Iterator<E> iterator()
			{
				return new Iterator<E>()
				{
					int count = 0;
					final Iterator<E> iter = iterable.iterator();

					@Override
					public boolean hasNext()
					{
						// The count alone decides the end, so a size of zero or less yields
						// nothing, whatever the source holds.
						if (count < size)
						{
							return true;
						}
						return false;
					}

					@Override
					public E next()
					{
						count++;
						if (iter.hasNext())
							return iter.next();
						return padding;
					}

					@Override
					public void remove()
					{
						throw new UnsupportedOperationException();
					}
				};
			}
		};
	}

	public static StringBuilder join(Object[] array, String separator)
	{
		// A null or empty array gives an empty builder; otherwise the separator goes only between
		// elements, so [a, b, c] with ", " gives a, b, c.
		if ((null == array) || (0 == array.length))
		{
			return new StringBuilder();
		}

		StringBuilder sb = new StringBuilder();
		sb.append(array[0]);

		if (array.length == 1)
		{
			return sb;
		}

		for (int i = 1; i < array.length; i++)
		{
			sb.append(separator);
			sb.append(array[i]);
		}

		return sb;
	}

	public static Object[] slice(Object[] array, int end)
	{
		return slice(0, array, end);
	}

	public static Object[] slice(int begin, Object[] array)
	{
		// The check is needed here because array.length is read before delegating; the other
		// overloads leave a null array to the three-argument form, which returns null.
		Objects.requireNonNull(array);
		return slice(begin, array, array.length);
	}

	public static Object[] slice(int begin, Object[] array, int end)
	{		
		if (array == null)
		{
			return null;
		}
		
		// Out-of-range bounds are clamped: for a length-5 array, begin -2 and end 9 copy indexes 0
		// to 4. After clamping, begin must not exceed end, since end-begin sizes the new array.
		begin = Math.max(0,begin);
		end = Math.min(array.length,end);
		
		Object[] newArray = new Object[end-begin];
		for (int i=begin;i<end;i++)
		{
			newArray[i-begin] = array[i];
		}
		return newArray;
	}

	public static Object[] concat(Object[] a, Object[] b)
	{
		Objects.requireNonNull(a);
		Objects.requireNonNull(b);
		
		Object[] c = new Object[a.length+b.length];
		for (int i=0;i<c.length;i++)
		{
			// Indexes past a's length map into b: with a of length 2, c[2] takes b[0].
			c[i] = (i < a.length ? a[i] : b[i-a.length]);
		}
		return c;
	}

	public static <T> StringBuffer concatArrayList(ArrayList<T> al)
	{
		Objects.requireNonNull(al);
		return concatArrayList(al, "", "");
	}

	public static <O> StringBuffer concatArrayList(ArrayList<O> al, String prefix, String suffix)
	{
		Objects.requireNonNull(al);
		return concatArrayList(al, prefix, suffix, 0, al.size());
	}

	public static <O> StringBuffer concatArrayList(ArrayList<O> al, String prefix, String suffix, int startFrom, int endAt)
	{
		// Capacity estimate from the first element's length.
		int lenEst = (al.size() > 0 && al.get(0) != null && suffix != null ? al.get(0).toString().length() + suffix.length() : 0);
		StringBuffer sb = new StringBuffer(al.size() * lenEst);

		// With endAt 0 the loop runs to the list's end, and an endAt past the size is capped
		// below, so [x, y] with prefix < and suffix > gives <x><y>.
		if (endAt == 0) // Default value.
		{
			endAt = al.size();
		}

		for (int i = startFrom; i < Math.min(endAt, al.size()); i++)
		{
			sb.append(prefix).append(al.get(i).toString()).append(suffix);
		}
		return sb;
	}

	public static <A> int findIndexOf(A toFind, A[] inArray, int valueToReturnIfNotFound)
	{
		// A null target returns the fallback without scanning; otherwise the first equal element
		// wins, so finding b in [a, b, b] gives 1.
		if (null == toFind)
		{
			return valueToReturnIfNotFound;
		}
		for (int i = 0; i < inArray.length; i++)
		{
			if (toFind.equals(inArray[i]))
				return i;
		}

		return valueToReturnIfNotFound;
	}

	public static String[] getToStringArray(Object[] array)
	{
		Objects.requireNonNull(array);
		String[] toStringArray = new String[array.length];
		for (int i = 0; i < array.length; i++)
		{
			// Null elements become empty strings rather than the text null.
			if (array[i] == null)
			{
				toStringArray[i] = "";
			}
			else
			{
				toStringArray[i] = array[i].toString();
			}
		}
		return toStringArray;
	}

	/**
	 * Subclasses override test to pick elements; the base test accepts every element, and
	 * EXCLUDE_NULL accepts only non-null ones.
	 */
	public static abstract class ArrayTester<A>
	{
		public static ArrayTester<Object> EXCLUDE_NULL = new ArrayTester<Object>()
		{
			@Override
			protected boolean test(Object obj)
			{
				if (obj != null)
				{
					return true;
				}
				return false;
			}
		};

		protected boolean test(A obj)
		{
			return true;
		}
	}

	public static <A> List<A> filter(A[] objects, ArrayTester<A> tester)
	{
		ArrayList<A> newList = new ArrayList<A>(objects.length);
		for (A object : objects)
		{
			if (tester.test(object))
			{
				newList.add(object);
			}
		}
		return newList;
	}
}
