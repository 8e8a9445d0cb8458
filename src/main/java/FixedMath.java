/**
 * Fixed-point arithmetic on ints with 16 fractional bits, so 65536 is 1.0. It covers parsing
 * decimal text, multiply and divide through long intermediates, a Newton square root, and
 * polynomial cosine, sine and arccos built on those.
 */
public abstract class FixedMath 
{
	
	/**
	 * s must be non-empty, and at most four fraction digits count, padded with zeros. Example:
	 * "-1.5" gives whole 1 and digits 5000, so 65536 + 32768 = 98304, negated to -98304.
	 */
	public static int parseFixed(String s)
	{
		int start = 0;
		if(s.charAt(0) == '-')
			start = 1;
		int end = -1;
		String fraction = "0";
		if((end = s.indexOf('.'))  >= 0)
		{
			fraction = s.substring(end + 1, s.length());
			for(; fraction.length() < 4; fraction = fraction + "0");
			if(fraction.length() > 4)
				fraction = fraction.substring(0, 4);
		} else
		{
			end = s.length();
		}
		int whole = 0;
		if(start != end)
			whole = Integer.parseInt(s.substring(start, end));
		int digits = Integer.parseInt(fraction);
		int value = (whole << 16) + (digits << 16) / 10000;
		if(start == 1)
			value = -value;
		return value;
	}

	public static int integerPart(int i)
	{
		return i >> 16;
	}

	/**
	 * Signs are removed and reapplied so the long product is shifted only once. Example: 1.5 * 2.0
	 * is 98304 * 131072 >> 16 = 196608.
	 */
	public static int multiply(int i, int j)
	{
		boolean negative = false;
		if((i < 0) && (j > 0) || (i > 0) && (j < 0))
			negative = true;
		if(i < 0)
			i = -i;
		if(j < 0)
			j = -j;
		if(negative)
			return (int)(-((long)i * (long)j) >> 16);
		else
			return (int)((long)i * (long)j >> 16);
	}

	/**
	 * A zero divisor throws ArithmeticException from the long division.
	 */
	public static int divide(int i, int j)
	{
		boolean negative = false;
		if((i < 0) && (j > 0) || (i > 0) && (j < 0))
			negative = true;
		if(i < 0)
			i = -i;
		if(j < 0)
			j = -j;
		if(negative)
			return (int)-(((long)i << 16) / (long)j);
		else
			return (int)(((long)i << 16) / (long)j);
	}

	public static int sqrt(int i)
	{
		if(i == 0)
			return 0;
		int previous = 0;
		// The first guess averages i and 1.0, and the loop stops after 16 steps or when a step
		// repeats. For 4.0 (262144), the first step gives (163840 + 104857) >> 1 = 134348.
		int root = i + 65536 >> 1;
		int steps = 0;
		do
		{
			if(steps >= 16 || previous == root)
				break;
			previous = root;
			root = root + divide(i, previous) >> 1;
			steps++;
		} while(true);
		return root;
	}

	public static int cos(int angle)
	{
		angle = multiply(angle, divide(11796480, 205887));
		angle %= 23592960;
		if(angle < 0)
			angle += 23592960;
		if(angle >= 5898240 && angle < 17694720)
			angle = 11796480 - angle;
		else
		if(angle >= 17694720 && angle < 23592960)
			angle = -(23592960 - angle);
		int x = angle / 90;
		int xSquared = multiply(x, x);
		int result = multiply(-286, xSquared) + 5209;
		result = multiply(result, xSquared) - 42331;
		result = multiply(result, xSquared) + 102943;
		return multiply(result, x);
	}

	public static int sin(int angle)
	{
		return cos(102943 - angle);
	}

	public static int arccos(int i)
	{
		byte negative = 0;
		if(i < 0)
			negative = 1;
		if(i < 0)
			i = -i;
		i = 102943 - multiply(sqrt(65536 - i), multiply(multiply(multiply(multiply(566, i) - 2343, i) + 5548, i) - 14032, i) + 102943);
		// negative inputs mirror around pi/2
		if(negative == 1)
			i = -i;
		return 102943 - i;
	}

}
