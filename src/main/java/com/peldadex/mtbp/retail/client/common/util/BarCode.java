/*
 * Builds 13-digit EAN-13 in-store product codes. The next code is taken from the last stored code,
 * incremented, and given a check digit by JBarcode. Errors are shown to the user as warning
 * dialogs, and the methods signal them by returning null or an empty string.
 */
package com.peldadex.mtbp.retail.client.common.util;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductMapper;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.jbarcode.JBarcode;
import org.jbarcode.encode.EAN13Encoder;
import org.jbarcode.encode.InvalidAtributeException;
import org.jbarcode.paint.EAN13TextPainter;
import org.jbarcode.paint.WidthCodedPainter;

/**
 * class BarCode 商品条形码生成
 */
public class BarCode
{
	
	/**
	 * Uses the caller's session when one is given, so the lookup runs inside that session. With
	 * null it opens its own session and closes it in finally.
	 */
	public static String GenerateBarCodeByDate(SqlSession session)
	{
		String barCode = "";
		String lastStoreBarCode = "";
		if (session == null)
		{
			SqlSessionFactory sessionFactory = SessionFactoryHolder.getSessionFactory();
			SqlSession mapperSession = sessionFactory.openSession();
			try
			{
			MTRBProductMapper dao = mapperSession.getMapper(MTRBProductMapper.class);
			lastStoreBarCode = dao.selectLastStoreBarCode();
			// A null or empty result means no in-store code exists yet, so the sequence starts
			// from the base body.
			if (lastStoreBarCode == null || "".equals(lastStoreBarCode))
			{
				// 从未生成过,生成第一个店内码
				lastStoreBarCode = "200000000000";
			}
			else
			// 按本店自有codeId 自增长,下一个codeId =最后一个有效codeId + 1
			{
				// Keeps the first 12 digits and drops the stored check digit, so the increment
				// works on the data part. For example, a stored code beginning 200000000005
				// becomes 200000000005.
				lastStoreBarCode = lastStoreBarCode.substring(0, 12);
			}
			}
			finally
			{
				mapperSession.close();
			}
		}
		else
		{
			MTRBProductMapper dao = session.getMapper(MTRBProductMapper.class);
			lastStoreBarCode = dao.selectLastStoreBarCode();
			if (lastStoreBarCode == null || "".equals(lastStoreBarCode))
			{
				// 从未生成过,生成第一个店内码
				lastStoreBarCode = "200000000000";
			}
			else
			// 按本店自有codeId 自增长,下一个codeId =最后一个有效codeId + 1
			{
				lastStoreBarCode = lastStoreBarCode.substring(0, 12);
			}
		}
		// Adding one gives the next 12-digit body: 200000000000 becomes 200000000001, so the first
		// code ever issued has body 200000000001.
		long codeId = Long.parseLong(lastStoreBarCode) + 1;

		// 生成店内码
		barCode = Long.toString(codeId);
		return GenerateBarCodeByParam(barCode);
	}
	
	/**
	 * Accepts exactly 12 characters and appends the check digit that JBarcode computes, returning
	 * 13 characters. Null or empty input, or any other length, shows a warning and returns null.
	 */
	public static String GenerateBarCodeByParam(String barCode)
	{
		JBarcode jBarcode = null;

		if (barCode != null && !"".equals(barCode))
		{
			if (12 != barCode.length())
			{
				CommonUtil.showWarnMessage(72, "警告", PropertiesUtil.getString("BarCode.barCodeLength"));
				return null;
			}
			else
			{
				// 生成店内码
				jBarcode = new JBarcode(EAN13Encoder.getInstance(), WidthCodedPainter.getInstance(),
					EAN13TextPainter.getInstance());
				String newBarCode = "";
				try
				{
					// If calcCheckSum rejects the body, the error is shown and the empty
					// newBarCode is returned rather than null.
					newBarCode = barCode + jBarcode.calcCheckSum(barCode);
				}
				catch (InvalidAtributeException ex)
				{
					ex.printStackTrace();
					CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
				}
				return newBarCode;
			}
		}
		else
		{
			CommonUtil.showWarnMessage(72, "警告", PropertiesUtil.getString("BarCode.barCodeNotNull"));
		}

		return null;
	}
	
	/**
	 * Checks only presence: any non-null, non-empty string passes whatever its length or
	 * characters. Otherwise it warns and returns false.
	 */
	public static boolean checkBarCode(String barCode)
	{
		if (barCode != null && !"".equals(barCode))
		{
			return true;
		}
		else
		{
			CommonUtil.showWarnMessage(72, "警告", PropertiesUtil.getString("BarCode.barCodeNotNull"));
		}

		return false;
	}
	
}
