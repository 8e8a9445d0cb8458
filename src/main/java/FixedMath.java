public abstract class FixedMath 
{
	
	public static int parseFixed(String s)
	{
		int k = 0;
		if(s.charAt(0) == '-')
			k = 1;
		int l = -1;
		String s1 = "0";
		if((l = s.indexOf('.'))  >= 0)
		{
			s1 = s.substring(l + 1, s.length());
			for(; s1.length() < 4; s1 = s1 + "0");
			if(s1.length() > 4)
				s1 = s1.substring(0, 4);
		} else
		{
			l = s.length();
		}
		int i1 = 0;
		if(k != l)
			i1 = Integer.parseInt(s.substring(k, l));
		int j1 = Integer.parseInt(s1);
		int k1 = (i1 << 16) + (j1 << 16) / 10000;
		if(k == 1)
			k1 = -k1;
		return k1;
	}

	public static int integerPart(int i)
	{
		return i >> 16;
	}

	public static int multiply(int i, int j)
	{
		boolean flag = false;
		if((i < 0) && (j > 0) || (i > 0) && (j < 0))
			flag = true;
		if(i < 0)
			i = -i;
		if(j < 0)
			j = -j;
		if(flag)
			return (int)(-((long)i * (long)j) >> 16);
		else
			return (int)((long)i * (long)j >> 16);
	}

	public static int divide(int i, int j)
	{
		boolean flag = false;
		if((i < 0) && (j > 0) || (i > 0) && (j < 0))
			flag = true;
		if(i < 0)
			i = -i;
		if(j < 0)
			j = -j;
		if(flag)
			return (int)-(((long)i << 16) / (long)j);
		else
			return (int)(((long)i << 16) / (long)j);
	}

	public static int sqrt(int i)
	{
		if(i == 0)
			return 0;
		int j = 0;
		int k = i + 65536 >> 1;
		int l = 0;
		do
		{
			if(l >= 16 || j == k)
				break;
			j = k;
			k = k + divide(i, j) >> 1;
			l++;
		} while(true);
		return k;
	}

	public static int cos(int i)
	{
		i = multiply(i, divide(11796480, 205887));
		i %= 23592960;
		if(i < 0)
			i += 23592960;
		if(i >= 5898240 && i < 17694720)
			i = 11796480 - i;
		else
		if(i >= 17694720 && i < 23592960)
			i = -(23592960 - i);
		int j = i / 90;
		int k = multiply(j, j);
		int l = multiply(-286, k) + 5209;
		l = multiply(l, k) - 42331;
		l = multiply(l, k) + 102943;
		return multiply(l, j);
	}

	public static int sin(int i)
	{
		return cos(102943 - i);
	}

	public static int arccos(int i)
	{
		byte byte0 = 0;
		if(i < 0)
			byte0 = 1;
		if(i < 0)
			i = -i;
		i = 102943 - multiply(sqrt(65536 - i), multiply(multiply(multiply(multiply(566, i) - 2343, i) + 5548, i) - 14032, i) + 102943);
		// negative inputs mirror around pi/2
		if(byte0 == 1)
			i = -i;
		return 102943 - i;
	}

}
