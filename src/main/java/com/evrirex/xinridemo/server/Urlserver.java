/*
 * Wraps each server endpoint as a blocking HTTP POST. Each call builds a URL-encoded UTF-8 form
 * from its arguments, sends it with 30-second connect and read timeouts where they are set, parses
 * the JSON reply, and returns either the server's "succeed"/"Error" text or arrays of reply
 * fields. Several calls also mirror results into the local StudentDB, DeviceDB and MessageDB
 * tables and the "share_xinri" preferences. After login, binding, unbinding and authorization
 * changes, getMobileEquickment is called again so the local device lists follow the server.
 * Request and parse exceptions are mostly swallowed, so the caller receives the method's preset
 * default: the network-error message, an empty string, null, or a partly filled array.
 */
package com.evrirex.xinridemo.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.evrirex.xinridemo.sql.DeviceDB;
import com.evrirex.xinridemo.sql.MessageDB;
import com.evrirex.xinridemo.sql.StudentDB;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Urlserver
{
	/**
	 * Instance methods that use this field overwrite it on every call, so an instance only ever
	 * holds its latest request. The static methods, and a few instance ones, declare a local
	 * HttpPost that shadows it.
	 */
	public HttpPost request;// 新建一个请求
	/**
	 * The base address is read from the system property xinridemo.server, with the literal as the
	 * fallback. Every endpoint string below is concatenated from it once when the class is
	 * initialised, so changing the property or BASE afterwards does not change these URLs.
	 */
	static String BASE = System.getProperty("xinridemo.server", "http://203.0.113.10");
	public static String LoginUrl = BASE + "/app/iosLogin.aspx";// 登陆
	public static String registerUrl = BASE + "/app/iosReg.aspx";// 注册
	public static String updatepasswordUrl = BASE + "/app/updatepassword.aspx";// 找回密码
	public static String connectCarUrl = BASE + "/app/connectCar.aspx";// 绑定设备
	public static String closeCarConnectionUrl = BASE + "/app/closeCarConnection.aspx";// 解除绑定
	public static String getMobileEquickmentUrl = BASE + "/app/getMobileEquickment.aspx";// 获取绑定的所有车量
	public static String UpdateEqNameUrl = BASE + "/app/UpdateEqName.aspx";// 修改设备名称
	public static String OpenCarRecordUrl = BASE + "/app/OpenCarRecord.aspx";// 上传设备的开车信息
	public static String getCarRecordUrl = BASE + "/app/getCarRecord.aspx";// 查询设备的开车记录
	public static String deleteEquimentRecordUrl = BASE + "/app/deleteEquipmentRecord.aspx";// 删除某台设备的开车记录
	public static String getSystemMessageUrl = BASE + "/app/getSystemMessage.aspx";// 获取系统消息
	public static String UpdateUserUrl = BASE + "/app/UpdateUser.aspx";// 修改个人信息
	public static String getUserInfoUrl = BASE + "/app/getUserInfo.aspx";// 获取个人信息
	public static String getAboutUsUrl = BASE + "/app/getAboutUs.aspx";// 获取关于我们信息
	public static String suggestUrl = BASE + "/app/suggest.aspx";// 意见反馈
	public static String AddAuthorizeUrl = BASE + "/app/AddAuthorize.aspx";// 授权
	public static String getAuthorListUrl = BASE + "/app/getAuthorList.aspx";// 查询授权列表
	public static String getOtherGivemeEquickmentUrl = BASE + "/app/getOtherGivemeEquickment.aspx";// 查询用户被授权的设备
	public static String CancelAuthorizeUrl = BASE + "/app/CancelAuthorize.aspx";// 删除授权记录
	public static String CancelAuthorizeByMobileUrl = BASE + "/App/CancelAuthorizeBymobile.aspx";//删除某个手机号码获得授权的设备，授权记录
	public static String version=BASE + "/app/version.aspx";//查询官网版本
	/**
	 * Endpoint used by closeAllCarConnection to unbind every device of one phone number in a
	 * single request.
	 */
	public static String CloseAllCarUrl=BASE + "/app/closeAllCarConnection.aspx";
	/**
	 * Endpoint used by closeAllAuthor to cancel every authorization granted by one phone number.
	 */
	public static String CloseAllAuthorUrl=BASE + "/app/CancelAllAuthorize.aspx";
	
	
	/**
	 * Sends feedback text. Empty content returns the "content cannot be empty" message without any
	 * request, and a null suggestContent throws before the try block. Otherwise the result is the
	 * server's succeed text, or its Error text when succeed is absent. The network-error default
	 * is kept when the request, body read or JSON parse throws.
	 */
	public String suggest(String mobile_num, String suggestContent)// 意见反馈
	{
		// This default ("network cannot connect, check settings") survives whenever the outer
		// catch below swallows an exception.
		String a = "网络无法连接，请检查网络设置";
		if (suggestContent.equals(""))
		{
			a = "内容不能为空";
		} else
		{
			try
			{
				// 获取Post传递的Json对象
				request = new HttpPost(suggestUrl);// 这个地方是写上要连接的webservice的接口地址
				// Both limits are 30000 ms. An unreachable server can therefore block the calling
				// thread for about 30 s to connect and up to 30 s more for each stalled read.
				request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
				// CONNECTION_TIMEOUT，超时连接时间，单位毫秒；SO_TIMEOUT，通信数据时间，单位毫秒。

				// 参数设置
				List<NameValuePair> attrList = new ArrayList<NameValuePair>();// 保存attr与值为一对的转载数据
				attrList.add(new BasicNameValuePair("mobile_num", mobile_num));
				attrList.add(new BasicNameValuePair("suggestContent", suggestContent));
				// UTF-8 form encoding lets Chinese feedback text reach the server byte-exact
				// rather than in the platform default charset.
				UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(attrList, "utf-8"); // 这里就是把参数传递给request
				request.setEntity(entity2);// 把传递方法加入到http的实例中

				org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
				org.apache.http.HttpResponse response;
				a = "网络无法连接，请检查网络设置";
				response = client.execute(request);
				String retSrc = org.apache.http.util.EntityUtils.toString(response.getEntity());
				JSONTokener jsonParser = new JSONTokener(retSrc);
				// The cast assumes the body is a JSON object. A JSON array, plain text or HTML
				// error page makes the parse or the cast throw, which lands in the outer catch and
				// leaves the default message.
				JSONObject person = (JSONObject) jsonParser.nextValue();
				try
				{
					// getString throws JSONException when the key is missing, and that is how the
					// code switches to the Error text. If Error is also missing, the second throw
					// escapes to the outer catch.
					a = person.getString("succeed");
				} catch (Exception e)
				{
					a = person.getString("Error");
				}
			} catch (Exception e)
			{
			}
		}
		return a;
	}

	// 登陆
	public String enter(String mobile_num, String user_password, Context con)
	{
		// Logs in. On a succeed reply it first makes sure a local StudentDB row exists, then
		// stores the credentials in preferences, then syncs devices. The result is the succeed
		// text if the user owns bound devices. It is "please bind a device first" if none are
		// bound and none are granted, and "logging in via an authorized device" if none are bound
		// but another account granted some.
		String a = "网络无法连接，请检查网络设置";
		try
		{
			// 获取Post传递的Json对象
			request = new HttpPost(LoginUrl);// 这个地方是写上要连接的webservice的接口地址
			request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
			// CONNECTION_TIMEOUT，超时连接时间，单位毫秒；SO_TIMEOUT，通信数据时间，单位毫秒。

			// 参数设置
			List<NameValuePair> attrList = new ArrayList<NameValuePair>();// 保存attr与值为一对的转载数据
			attrList.add(new BasicNameValuePair("mobile_num", mobile_num));
			attrList.add(new BasicNameValuePair("user_password", user_password));
			UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(attrList, "utf-8"); // 这里就是把参数传递给request
			request.setEntity(entity2);// 把传递方法加入到http的实例中

			org.apache.http.client.HttpClient client = new DefaultHttpClient();
			org.apache.http.HttpResponse response;
			response = client.execute(request);
			String retSrc = EntityUtils.toString(response.getEntity());
			JSONTokener jsonParser = new JSONTokener(retSrc);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			try
			{
				a = person.getString("succeed");
				try
				{
					// A row is inserted only when the query returns zero rows, so repeated logins
					// never add a second row for the same number. The new row stores the password,
					// an avatar path built from the phone number, and blanks elsewhere. Any
					// exception here is only printed, so login continues.
					Cursor cu = StudentDB.queryStudent(con, mobile_num);
					Log.e("aaa", "用户：" + cu.getCount());
					if (cu.getCount() != 0)
					{
					} else
					{
						StudentDB.addstu(con, mobile_num, user_password, "", "", "", "", "", "", "/storage/sdcard0/helpcar/"
								+ mobile_num + ".png", "", "", "");
					}
					cu.close();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				// Written only after the server accepted the credentials. updatepassword writes
				// the same two keys, so the stored pair tracks the latest successful login or
				// password change.
				SharedPreferences pref = con.getSharedPreferences("share_xinri",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();// Editor是一个声明，声明将要修改SharedPreferences中的数据
				edit.putString("phone_number", mobile_num);// 向该对象中写入值
				edit.putString("password", user_password);
				edit.commit();// 确认修改
				// getMobileEquickment returns null both for zero bound devices and for a failed
				// request, so either case yields the "bind a device first" message.
				// getOtherGivemeEquickment then both checks for and syncs devices granted by other
				// accounts; only a non-null result changes the message.
				String[][] eq_code = getMobileEquickment(mobile_num, "", con);
				if (eq_code == null)
				{
					a = "请先绑定设备";
					String[][] give = getOtherGivemeEquickment(mobile_num, con);
					if (give != null)
					{
						a = "通过授权设备登录";
					}
				}
			} catch (Exception e)
			{
				// Reached when succeed is missing, or when anything after it inside the inner try
				// throws. If Error is also missing, the exception goes to the outer catch and the
				// network-error default is returned.
				a = person.getString("Error");
			}
		} catch (Exception e)
		{
		}
		return a;
	}

	/**
	 * Runs the local checks in order and returns the first failing message without contacting the
	 * server: exactly 11 characters of phone, matching passwords, password length at least 6,
	 * isChooseCode true, AgreePro true. For example, a 10-digit phone with mismatched passwords
	 * returns only the phone-length message. A null Boolean argument throws on unboxing when its
	 * check is reached. Only the phone and the first password are sent.
	 */
	public String register(String mobile_num, String user_password, String user_password_s, Boolean isChooseCode, Boolean AgreePro)// 注册
	{
		String a = "网络无法连接，请检查网络设置";
		if (mobile_num.length() != 11)
		{
			a = "手机必须为11位";
		} else if (!user_password.equals(user_password_s))
		{
			a = "两次密码不一致";
		} else if (user_password.length() < 6)
		{
			a = "密码必须大于6位";
		} else if (!isChooseCode)
		{
			a = "验证码错误";
		} else if (!AgreePro)
		{
			a = "请阅读协议文本";
		} else
		{
			try
			{
				// 获取Post传递的Json对象
				request = new HttpPost(registerUrl);// 这个地方是写上要连接的webservice的接口地址
				request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
				// CONNECTION_TIMEOUT，超时连接时间，单位毫秒；SO_TIMEOUT，通信数据时间，单位毫秒。

				// 参数设置
				List<NameValuePair> attrList = new ArrayList<NameValuePair>();// 保存attr与值为一对的转载数据
				attrList.add(new BasicNameValuePair("mobile_num", mobile_num));
				attrList.add(new BasicNameValuePair("user_password", user_password));
				UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(attrList, "utf-8"); // 这里就是把参数传递给request
				request.setEntity(entity2);// 把传递方法加入到http的实例中

				org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
				org.apache.http.HttpResponse response;
				a = "网络无法连接，请检查网络设置";
				response = client.execute(request);
				String retSrc = org.apache.http.util.EntityUtils.toString(response.getEntity());
				JSONTokener jsonParser = new JSONTokener(retSrc);
				JSONObject person = (JSONObject) jsonParser.nextValue();
				try
				{
					a = person.getString("succeed");
				} catch (Exception e)
				{
					a = person.getString("Error");
				}
			} catch (Exception e)
			{
			}
		}
		return a;
	}

	/**
	 * Applies the same first three checks as register, in the same order, before sending. On a
	 * succeed reply it also overwrites phone_number and password in "share_xinri", so the stored
	 * credentials match the new password. On an Error reply the stored pair is left unchanged.
	 */
	public String updatepassword(String mobile_num, String user_password, String user_password_s, Context con)// 修改密码
	{
		String a = "网络无法连接，请检查网络设置";
		if (mobile_num.length() != 11)
		{
			a = "手机必须为11位";
		} else if (!user_password.equals(user_password_s))
		{
			a = "两次密码不一致";
		} else if (user_password.length() < 6)
		{
			a = "密码必须大于6位";
		} else
		{
			try
			{
				// 获取Post传递的Json对象
				request = new HttpPost(updatepasswordUrl);// 这个地方是写上要连接的webservice的接口地址
				request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
				// CONNECTION_TIMEOUT，超时连接时间，单位毫秒；SO_TIMEOUT，通信数据时间，单位毫秒。

				// 参数设置
				List<NameValuePair> attrList = new ArrayList<NameValuePair>();// 保存attr与值为一对的转载数据
				attrList.add(new BasicNameValuePair("mobile_num", mobile_num));
				attrList.add(new BasicNameValuePair("user_password", user_password));
				UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(attrList, "utf-8"); // 这里就是把参数传递给request
				request.setEntity(entity2);// 把传递方法加入到http的实例中

				org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
				org.apache.http.HttpResponse response;
				a = "网络无法连接，请检查网络设置";
				response = client.execute(request);
				String retSrc = org.apache.http.util.EntityUtils.toString(response.getEntity());
				JSONTokener jsonParser = new JSONTokener(retSrc);
				JSONObject person = (JSONObject) jsonParser.nextValue();
				try
				{
					a = person.getString("succeed");
					SharedPreferences pref = con.getSharedPreferences("share_xinri", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = pref.edit();// Editor是一个声明，声明将要修改SharedPreferences中的数据
					edit.putString("phone_number", mobile_num);// 向该对象中写入值
					edit.putString("password", user_password);
					edit.commit();// 确认修改
				} catch (Exception e)
				{
					a = person.getString("Error");
				}
			} catch (Exception e)
			{
			}
		}
		return a;
	}

	/**
	 * Always returns a five-slot array, in the order application name, web address, phone, email,
	 * introduction. Slots are filled one by one, so a missing key stops filling there. For
	 * example, if Phone_num is absent, slots 0 and 1 hold values and 2 to 4 stay null. No form
	 * body is sent.
	 */
	public static String[] getAboutUs()// 获取关于我们信息
	{
		String[] a = new String[5];
		try
		{
			// 获取Post传递的Json对象
			HttpPost request = new HttpPost(getAboutUsUrl);// 这个地方是写上要连接的webservice的接口地址
			request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
			// CONNECTION_TIMEOUT，超时连接时间，单位毫秒；SO_TIMEOUT，通信数据时间，单位毫秒。

			org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
			org.apache.http.HttpResponse response;
			response = client.execute(request);
			String retSrc = org.apache.http.util.EntityUtils.toString(response.getEntity());
			JSONTokener jsonParser = new JSONTokener(retSrc);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			a[0] = person.getString("ApplicationName");
			a[1] = person.getString("Web_url");
			a[2] = person.getString("Phone_num");
			a[3] = person.getString("Comany_email");
			a[4] = person.getString("Introduction");
		} catch (Exception e)
		{
		}
		return a;
	}

	/**
	 * Returns null only when the phone is not 11 characters long. Otherwise it returns an
	 * eight-slot array in the order nick_name, mobile_num, email, name, sex, age, current_city,
	 * image. A failed request leaves all slots null, and a missing key leaves that slot and every
	 * later one null.
	 */
	public static String[] getUserInfo(String mobile_num, Context con)// 获取用户个人信息
	{
		String[] a = new String[8];
		if (mobile_num.length() != 11)
		{
			a = null;
		} else
		{
			try
			{
				// 获取Post传递的Json对象
				HttpPost request = new HttpPost(getUserInfoUrl);// 这个地方是写上要连接的webservice的接口地址
				request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
				// CONNECTION_TIMEOUT，超时连接时间，单位毫秒；SO_TIMEOUT，通信数据时间，单位毫秒。

				// 参数设置
				List<NameValuePair> attrList = new ArrayList<NameValuePair>();// 保存attr与值为一对的转载数据
				attrList.add(new BasicNameValuePair("mobile_num", mobile_num));
				UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(attrList, "utf-8"); // 这里就是把参数传递给request
				request.setEntity(entity2);// 把传递方法加入到http的实例中

				org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
				org.apache.http.HttpResponse response;
				response = client.execute(request);
				String retSrc = org.apache.http.util.EntityUtils.toString(response.getEntity());
				JSONTokener jsonParser = new JSONTokener(retSrc);
				JSONObject person = (JSONObject) jsonParser.nextValue();
				a[0] = person.getString("nick_name");
				a[1] = person.getString("mobile_num");
				a[2] = person.getString("email");
				a[3] = person.getString("name");
				a[4] = person.getString("sex");
				a[5] = person.getString("age");
				a[6] = person.getString("current_city");
				a[7] = person.getString("image");
			} catch (Exception e)
			{
			}
		}
		return a;
	}

	/**
	 * Returns "" rather than the network-error text when the request or parse throws. No timeout
	 * parameters are set on this request, so the client's defaults apply.
	 */
	public static String UpdateUser(String nick_name, String mobile_num, String email, String name, String sex, String Age, String Residential_address, String ImageStr)// 修改个人信息
	{
		String a = "";
		if (mobile_num.length() != 11)
		{
			a = "手机必须为11位";
		} else
		{
			try
			{
				// 获取Post传递的Json对象
				HttpPost request = new HttpPost(UpdateUserUrl);// 这个地方是写上要连接的webservice的接口地址
				// 参数设置
				List<NameValuePair> attrList = new ArrayList<NameValuePair>();// 保存attr与值为一对的转载数据
				attrList.add(new BasicNameValuePair("mobile_num", mobile_num));
				attrList.add(new BasicNameValuePair("nick_name", nick_name));
				attrList.add(new BasicNameValuePair("name", name));
				attrList.add(new BasicNameValuePair("sex", sex));
				attrList.add(new BasicNameValuePair("email", email));
				// The address argument goes out under current_city, the same key that getUserInfo
				// reads back into slot 6.
				attrList.add(new BasicNameValuePair("current_city", Residential_address));
				attrList.add(new BasicNameValuePair("age", Age));
				UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(attrList, "utf-8"); // 这里就是把参数传递给request
				request.setEntity(entity2);// 把传递方法加入到http的实例中

				org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
				org.apache.http.HttpResponse response;
				response = client.execute(request);
				String retSrc = org.apache.http.util.EntityUtils.toString(response.getEntity());
				JSONTokener jsonParser = new JSONTokener(retSrc);
				JSONObject person = (JSONObject) jsonParser.nextValue();
				try
				{
					a = person.getString("succeed");
				} catch (Exception e)
				{
					a = person.getString("Error");
				}
			} catch (Exception e)
			{
			}
		}
		return a;
	}

	/**
	 * Uploads one driving record tagged with a nickname taken from the local StudentDB row for
	 * this phone. Returns the phone-length message, the server's succeed or Error text, or "" if
	 * anything throws.
	 */
	public static String OpenCarRecord(String mobile_num, String time, String status, String eq_code, Context con)// 上传设备的开车信息
	{
		String a = "";
		if (mobile_num.length() != 11)
		{
			a = "手机必须为11位";
		} else
		{
			try
			{
				// 获取Post传递的Json对象
				HttpPost request = new HttpPost(OpenCarRecordUrl);// 这个地方是写上要连接的webservice的接口地址
				request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
				// CONNECTION_TIMEOUT，超时连接时间，单位毫秒；SO_TIMEOUT，通信数据时间，单位毫秒。
				Cursor cu = StudentDB.queryStudent(con, mobile_num);
				// Moves to the first row of the local user. If there is no row, getString(2)
				// throws, the outer catch returns "", and no request is sent.
				cu.moveToNext();

				// 参数设置
				List<NameValuePair> attrList = new ArrayList<NameValuePair>();// 保存attr与值为一对的转载数据
				attrList.add(new BasicNameValuePair("mobile_num", mobile_num));
				attrList.add(new BasicNameValuePair("record_time", time));
				attrList.add(new BasicNameValuePair("status", status));
				attrList.add(new BasicNameValuePair("Eq_code", eq_code));
				// Column index 2 of the local user row is what the server receives as nickName, so
				// the column order in StudentDB matters here.
				attrList.add(new BasicNameValuePair("nickName", cu.getString(2)));
				cu.close();
				UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(attrList, "utf-8"); // 这里就是把参数传递给request
				request.setEntity(entity2);// 把传递方法加入到http的实例中

				org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
				org.apache.http.HttpResponse response;
				response = client.execute(request);
				String retSrc = org.apache.http.util.EntityUtils.toString(response.getEntity());
				JSONTokener jsonParser = new JSONTokener(retSrc);
				JSONObject person = (JSONObject) jsonParser.nextValue();
				try
				{
					a = person.getString("succeed");
				} catch (Exception e)
				{
					a = person.getString("Error");
				}
			} catch (Exception e)
			{
			}
		}
		return a;
	}

	/**
	 * Returns null if the request or parse fails before allocation. A reply of [] gives a
	 * zero-length array, not null. Each row holds display name, record time and status. If a later
	 * element lacks a key, the array is still returned, with that row's and subsequent rows' slots
	 * null.
	 */
	public static String[][] getCarRecord(String eq_code)// 查询设备的开车记录
	{
		String[][] a = null;
		try
		{
			// 获取Post传递的Json对象
			HttpPost request = new HttpPost(getCarRecordUrl);// 这个地方是写上要连接的webservice的接口地址
			request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
			// CONNECTION_TIMEOUT，超时连接时间，单位毫秒；SO_TIMEOUT，通信数据时间，单位毫秒。

			// 参数设置
			List<NameValuePair> attrList = new ArrayList<NameValuePair>();// 保存attr与值为一对的转载数据
			attrList.add(new BasicNameValuePair("eq_code", eq_code));
			UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(attrList, "utf-8"); // 这里就是把参数传递给request
			request.setEntity(entity2);// 把传递方法加入到http的实例中

			org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
			org.apache.http.HttpResponse response;
			response = client.execute(request);
			String retSrc = org.apache.http.util.EntityUtils.toString(response.getEntity());
			JSONArray jsonArray = new JSONArray(retSrc);
			a = new String[jsonArray.length()][3];
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject person = jsonArray.optJSONObject(i);
				// A record with an empty nickName shows its Mobile_Num instead. For example,
				// {nickName:"", Mobile_Num:"13800000000"} puts the number in column 0.
				if (person.getString("nickName").equals(""))
				{
					a[i][0] = person.getString("Mobile_Num");
				} else
				{
					a[i][0] = person.getString("nickName");
				}
				a[i][1] = person.getString("Record_time");
				a[i][2] = person.getString("Status");
			}
		} catch (Exception e)
		{
		}
		return a;
	}

	/**
	 * Returns "" on any request or parse failure, unlike the instance methods that default to the
	 * network-error text.
	 */
	public String deleteEquimentRecord(String eq_code)// 删除某台车的开车记录
	{
		String a = "";

		try
		{
			// 获取Post传递的Json对象
			request = new HttpPost(deleteEquimentRecordUrl);// 这个地方是写上要连接的webservice的接口地址
			request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
			// CONNECTION_TIMEOUT，超时连接时间，单位毫秒；SO_TIMEOUT，通信数据时间，单位毫秒。

			// 参数设置
			List<NameValuePair> attrList = new ArrayList<NameValuePair>();// 保存attr与值为一对的转载数据
			attrList.add(new BasicNameValuePair("eq_code", eq_code));
			UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(attrList, "utf-8"); // 这里就是把参数传递给request
			request.setEntity(entity2);// 把传递方法加入到http的实例中

			org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
			org.apache.http.HttpResponse response;
			response = client.execute(request);
			String retSrc = org.apache.http.util.EntityUtils.toString(response.getEntity());
			JSONTokener jsonParser = new JSONTokener(retSrc);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			try
			{
				a = person.getString("succeed");
			} catch (Exception e)
			{
				a = person.getString("Error");
			}
		} catch (Exception e)
		{
		}
		return a;
	}

	/**
	 * Only the phone, device code and factory code are sent. A device resync runs only when the
	 * succeed text is exactly "绑定设备成功" (device bound successfully); it passes "" as GiveMobile and
	 * ignores the returned array. Any other succeed text is returned without a resync.
	 */
	public String connectCar(String mobile_num, String eq_code, String Factory_code, String eq_name, Context context)// 绑定设备
	{
		String a = "网络无法连接，请检查网络设置";
		if (mobile_num.length() != 11)
		{
			a = "手机号码错误";
		} else
		{
			try
			{
				// 获取Post传递的Json对象
				request = new HttpPost(connectCarUrl);// 这个地方是写上要连接的webservice的接口地址
				request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
				// CONNECTION_TIMEOUT，超时连接时间，单位毫秒；SO_TIMEOUT，通信数据时间，单位毫秒。

				// 参数设置
				List<NameValuePair> attrList = new ArrayList<NameValuePair>();// 保存attr与值为一对的转载数据
				attrList.add(new BasicNameValuePair("mobile_num", mobile_num));
				attrList.add(new BasicNameValuePair("eq_code", eq_code));
				attrList.add(new BasicNameValuePair("Factory_code", Factory_code));
				UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(attrList, "utf-8"); // 这里就是把参数传递给request
				request.setEntity(entity2);// 把传递方法加入到http的实例中

				org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
				org.apache.http.HttpResponse response;
				response = client.execute(request);
				String retSrc = org.apache.http.util.EntityUtils.toString(response.getEntity());
				JSONTokener jsonParser = new JSONTokener(retSrc);
				JSONObject person = (JSONObject) jsonParser.nextValue();
				try
				{
					a = person.getString("succeed");
					if (a.equals("绑定设备成功"))
					{
						getMobileEquickment(mobile_num, "", context);
					}
				} catch (Exception e)
				{
					a = person.getString("Error");
				}
			} catch (Exception e)
			{
			}
		}
		return a;
	}

	/**
	 * There is no phone-length check before sending. On a succeed reply it resyncs with the given
	 * GiveMobile. getMobileEquickment only inserts or updates DeviceDB rows and rewrites the
	 * StudentDB code list; it issues no DeviceDB delete.
	 */
	public String closeCarConnection(String mobile_num, String eq_code, String GiveMobile, Context con)// 解除绑定
	{
		String a = "网络无法连接，请检查网络设置";
		try
		{
			// 获取Post传递的Json对象
			HttpPost request = new HttpPost(closeCarConnectionUrl);// 这个地方是写上要连接的webservice的接口地址
			request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
			// CONNECTION_TIMEOUT，超时连接时间，单位毫秒；SO_TIMEOUT，通信数据时间，单位毫秒。

			// 参数设置
			List<NameValuePair> attrList = new ArrayList<NameValuePair>();// 保存attr与值为一对的转载数据
			attrList.add(new BasicNameValuePair("mobile_num", mobile_num));
			attrList.add(new BasicNameValuePair("eq_code", eq_code));
			UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(attrList, "utf-8"); // 这里就是把参数传递给request
			request.setEntity(entity2);// 把传递方法加入到http的实例中

			org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
			org.apache.http.HttpResponse response;
			response = client.execute(request);
			String retSrc = org.apache.http.util.EntityUtils.toString(response.getEntity());
			JSONTokener jsonParser = new JSONTokener(retSrc);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			Log.e("tag", "urlserver==解除绑定 == " + person);
			try
			{
				a = person.getString("succeed");
				getMobileEquickment(mobile_num, GiveMobile, con);
			} catch (Exception e)
			{
				a = person.getString("Error");
			}
		} catch (Exception e)
		{
		}
		return a;
	}
	
	/**
	 * Unlike its neighbours, a thrown request or parse error is printed and turned into
	 * "解绑该用户所有设备失败" (failed to unbind all of this user's devices). An Error-branch lookup that
	 * throws also ends up here.
	 */
	public String closeAllCarConnection(String mobile_num,String GiveMobile, Context con)
	{
		String a = "";
		try
		{
			HttpPost request = new HttpPost(CloseAllCarUrl);// 这个地方是写上要连接的webservice的接口地址
			request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
			// CONNECTION_TIMEOUT，超时连接时间，单位毫秒；SO_TIMEOUT，通信数据时间，单位毫秒。

			// 参数设置
			List<NameValuePair> attrList = new ArrayList<NameValuePair>();// 保存attr与值为一对的转载数据
			attrList.add(new BasicNameValuePair("mobile_num", mobile_num));
			UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(attrList, "utf-8"); // 这里就是把参数传递给request
			request.setEntity(entity2);// 把传递方法加入到http的实例中

			org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
			org.apache.http.HttpResponse response;
			response = client.execute(request);
			String retSrc = org.apache.http.util.EntityUtils.toString(response.getEntity());
			JSONTokener jsonParser = new JSONTokener(retSrc);
			Log.e("tag", "urlserver==解除绑定 all=jsonParser= " + jsonParser);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			Log.e("tag", "urlserver==解除绑定 all== " + person);

			try
			{
				a = person.getString("succeed");
				getMobileEquickment(mobile_num, GiveMobile, con);
			} catch (Exception e)
			{
				a = person.getString("Error");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			a = "解绑该用户所有设备失败";
		}
		return a;
	}
	
	/**
	 * Cancels every authorization for the phone. On a succeed reply it resyncs the phone's own
	 * bound devices, because getMobileEquickment is the call that rewrites the local device
	 * tables.
	 */
	public String closeAllAuthor(String mobile_num,String GiveMobile, Context con)
	{
		String a = "网络无法连接，请检查网络设置";
		try
		{
			HttpPost request = new HttpPost(CloseAllAuthorUrl);// 这个地方是写上要连接的webservice的接口地址
			request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
			// CONNECTION_TIMEOUT，超时连接时间，单位毫秒；SO_TIMEOUT，通信数据时间，单位毫秒。

			// 参数设置
			List<NameValuePair> attrList = new ArrayList<NameValuePair>();// 保存attr与值为一对的转载数据
			attrList.add(new BasicNameValuePair("mobile_num", mobile_num));
			UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(attrList, "utf-8"); // 这里就是把参数传递给request
			request.setEntity(entity2);// 把传递方法加入到http的实例中

			org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
			org.apache.http.HttpResponse response;
			response = client.execute(request);
			String retSrc = org.apache.http.util.EntityUtils.toString(response.getEntity());
			JSONTokener jsonParser = new JSONTokener(retSrc);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			Log.e("tag", "urlserver==解除授权all== " + person);

			try
			{
				a = person.getString("succeed");
				getMobileEquickment(mobile_num, GiveMobile, con);
			} catch (Exception e)
			{
				a = person.getString("Error");
			}
		} catch (Exception e)
		{
		}
		return a;
	}

	/**
	 * Fetches the devices bound to mobile_num and mirrors them locally. Each row holds eq_code,
	 * Factory_code and eq_name. Returns null for a wrong-length phone, a failed request, or an
	 * empty array. Every listed device is inserted or updated in DeviceDB with GiveMobile
	 * attached. All codes are then joined with "@@" and stored as the user's eq_code in StudentDB.
	 * Because it is static and returns the list, login, binding and authorization calls reuse it
	 * both to refresh state and to test whether any device exists.
	 */
	public static String[][] getMobileEquickment(String mobile_num, String GiveMobile, Context con)// 获取绑定的所有设备
	{
		// Starts as null so the first code is stored without a leading separator. Codes A1 then B2
		// become "A1@@B2".
		String EqList = null;
		String a = "";
		String[][] b = null;
		if (mobile_num.length() != 11)
		{
			b = null;
		} else
		{
			try
			{
				// 获取Post传递的Json对象
				HttpPost request = new HttpPost(getMobileEquickmentUrl);// 这个地方是写上要连接的webservice的接口地址
				request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
				// CONNECTION_TIMEOUT，超时连接时间，单位毫秒；SO_TIMEOUT，通信数据时间，单位毫秒。

				// 参数设置
				List<NameValuePair> attrList = new ArrayList<NameValuePair>();// 保存attr与值为一对的转载数据
				attrList.add(new BasicNameValuePair("mobile_num", mobile_num));
				UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(attrList, "utf-8"); // 这里就是把参数传递给request
				request.setEntity(entity2);// 把传递方法加入到http的实例中

				org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
				org.apache.http.HttpResponse response;
				response = client.execute(request);
				a = org.apache.http.util.EntityUtils.toString(response.getEntity());
				JSONArray jsonArray = new JSONArray(a);
				if (jsonArray.length() > 0)
				{
					b = new String[jsonArray.length()][3];
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject person = jsonArray.optJSONObject(i);
						b[i][0] = person.getString("eq_code");
						b[i][1] = person.getString("Factory_code");
						b[i][2] = person.getString("eq_name");

						if (EqList != null)// 把设备号连起来
						{
							EqList += ("@@" + b[i][0]);
						} else
						{
							EqList = b[i][0];
						}

						// The lookup uses the device code plus the owner phone. Zero matches means
						// insert; any other count means update the name and GiveMobile on the
						// existing row.
						Cursor student = DeviceDB.queryStudentbyPhone(con, b[i][0], mobile_num);
						try
						{
							if (student.getCount() == 0)
							{
								DeviceDB.addstuByOtherMobile(con, b[i][0], b[i][2], b[i][1], mobile_num, GiveMobile);// 新增设备信息
							} else
							{
								DeviceDB.edituser_nameByGive(con, b[i][0], b[i][2], mobile_num, GiveMobile);// 修改设备信息
							}
						} catch (Exception e1)
						{
							// If reading the count throws, the code falls back to the update path
							// rather than inserting, so a failing lookup cannot add a duplicate
							// row.
							DeviceDB.edituser_nameByGive(con, b[i][0], b[i][2], mobile_num, GiveMobile);// 修改设备信息
						}
						student.close();
					}
					// Runs only after every element has been handled. If an element lacks a key,
					// control jumps to the outer catch: the eq_code list is not rewritten, and b
					// is returned with rows from that element onward holding nulls.
					StudentDB.editeq_code(con, mobile_num, EqList);// 保存绑定的设备号，用@@隔开
				} else
				{
					// This compares the raw body text, not the parsed length. A reply such as "[
					// ]" parses to zero elements but does not clear the stored list.
					if (a.equals("[]"))
					{
						StudentDB.editeq_code(con, mobile_num, "");
					}
				}
			} catch (Exception e)
			{
				// a still holds the raw body if it was read before the failure. An exception after
				// receiving exactly "[]", for example from editeq_code above, therefore retries
				// clearing the stored list once.
				if (a.equals("[]"))
				{
					StudentDB.editeq_code(con, mobile_num, "");
				}
			}
		}
		return b;
	}

	/**
	 * Only the server copy of the name changes here. The DeviceDB name is updated on the next
	 * getMobileEquickment or getOtherGivemeEquickment sync.
	 */
	public String UpdateEqName(String mobile_num, String eq_code, String newEq_Name)// 修改设备名称
	{
		String a = "网络无法连接，请检查网络设置";
		try
		{
			// 获取Post传递的Json对象
			request = new HttpPost(UpdateEqNameUrl);// 这个地方是写上要连接的webservice的接口地址
			request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
			// CONNECTION_TIMEOUT，超时连接时间，单位毫秒；SO_TIMEOUT，通信数据时间，单位毫秒。

			// 参数设置
			List<NameValuePair> attrList = new ArrayList<NameValuePair>();// 保存attr与值为一对的转载数据
			attrList.add(new BasicNameValuePair("mobile_num", mobile_num));
			attrList.add(new BasicNameValuePair("eq_code", eq_code));
			attrList.add(new BasicNameValuePair("newEq_Name", newEq_Name));
			UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(attrList, "utf-8"); // 这里就是把参数传递给request
			request.setEntity(entity2);// 把传递方法加入到http的实例中

			org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
			org.apache.http.HttpResponse response;
			response = client.execute(request);
			String retSrc = org.apache.http.util.EntityUtils.toString(response.getEntity());
			JSONTokener jsonParser = new JSONTokener(retSrc);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			try
			{
				a = person.getString("succeed");
			} catch (Exception e)
			{
				a = person.getString("Error");
			}
		} catch (Exception e)
		{
		}
		return a;
	}

	/**
	 * Fetches all system messages, returning rows of id, title, content and create_time, or null
	 * if the request fails. Each message is passed to MessageDB.addstu with "0" as the last value.
	 * A failing insert is ignored for that message only, so the loop continues.
	 */
	public static String[][] getSystemMessage(Context con)// 获取系统消息
	{
		String[][] a = null;
		try
		{
			// 获取Post传递的Json对象
			HttpPost request = new HttpPost(getSystemMessageUrl);// 这个地方是写上要连接的webservice的接口地址
			request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
			// CONNECTION_TIMEOUT，超时连接时间，单位毫秒；SO_TIMEOUT，通信数据时间，单位毫秒。

			org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
			org.apache.http.HttpResponse response;
			response = client.execute(request);
			JSONArray jsonArray = new JSONArray(EntityUtils.toString(response.getEntity()));
			a = new String[jsonArray.length()][4];
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject person = jsonArray.optJSONObject(i);
				a[i][0] = person.getString("msg_id");
				a[i][1] = person.getString("title");
				a[i][2] = person.getString("content");
				a[i][3] = person.getString("create_time");
				try
				{
					MessageDB.addstu(con, a[i][0], a[i][1], a[i][2], a[i][3], "0");
				} catch (Exception e)
				{
				}
			}
		} catch (Exception e)
		{
		}
		return a;
	}

	/**
	 * Only the granting phone's length is checked; AuthorizeMobile_Num is sent as given. a
	 * temporarily holds the raw body. If the body is not a JSON object, the parse or cast throws,
	 * the catch leaves a unchanged, and the raw server text is returned.
	 */
	public String AddAuthorize(String mobile_num, String AuthorizeMobile_Num, String eq_code, String Factory_code, Context context)// 授权
	{
		String a = "网络无法连接，请检查网络设置";
		if (mobile_num.length() != 11)
		{
			a = "手机号码错误";
		} else
		{
			try
			{
				// 获取Post传递的Json对象
				request = new HttpPost(AddAuthorizeUrl);// 这个地方是写上要连接的webservice的接口地址
				request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
				// CONNECTION_TIMEOUT，超时连接时间，单位毫秒；SO_TIMEOUT，通信数据时间，单位毫秒。

				// 参数设置
				List<NameValuePair> attrList = new ArrayList<NameValuePair>();// 保存attr与值为一对的转载数据
				attrList.add(new BasicNameValuePair("mobile_num", mobile_num));
				attrList.add(new BasicNameValuePair("AuthorizeMobile_Num", AuthorizeMobile_Num));
				attrList.add(new BasicNameValuePair("eq_code", eq_code));
				attrList.add(new BasicNameValuePair("Factory_code", Factory_code));
				UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(attrList, "utf-8"); // 这里就是把参数传递给request
				request.setEntity(entity2);// 把传递方法加入到http的实例中

				org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
				org.apache.http.HttpResponse response;
				response = client.execute(request);
				// The body is kept in a itself, so the returned value after a parse failure is the
				// server's raw text rather than the network-error default.
				a = org.apache.http.util.EntityUtils.toString(response.getEntity());

				JSONTokener jsonParser = new JSONTokener(a);
				JSONObject person = (JSONObject) jsonParser.nextValue();
				try
				{
					a = person.getString("succeed");
				} catch (Exception e)
				{
					a = person.getString("Error");
				}
			} catch (Exception e)//设置了30秒连接超时
			{
			}
		}
		return a;
	}

	/**
	 * Static and without a phone-length check. On a succeed reply it resyncs the owner's devices
	 * with GiveMobile, so DeviceDB and the StudentDB code list reflect the cancelled grant.
	 */
	public static String CancelAuthorize(String mobile_num, String AuthorizeMobile_Num, String eq_code, String GiveMobile, Context con)// -删除授权记录
	{
		String a = "网络无法连接，请检查网络设置";
			try
			{
				// 获取Post传递的Json对象
				HttpPost request = new HttpPost(CancelAuthorizeUrl);// 这个地方是写上要连接的webservice的接口地址
				request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
				// CONNECTION_TIMEOUT，超时连接时间，单位毫秒；SO_TIMEOUT，通信数据时间，单位毫秒。

				// 参数设置
				List<NameValuePair> attrList = new ArrayList<NameValuePair>();// 保存attr与值为一对的转载数据
				attrList.add(new BasicNameValuePair("mobile_num", mobile_num));
				attrList.add(new BasicNameValuePair("AuthorizeMobile_Num", AuthorizeMobile_Num));
				attrList.add(new BasicNameValuePair("eq_code", eq_code));
				UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(attrList, "utf-8"); // 这里就是把参数传递给request
				request.setEntity(entity2);// 把传递方法加入到http的实例中

				org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
				org.apache.http.HttpResponse response;
				response = client.execute(request);
				String retSrc = org.apache.http.util.EntityUtils.toString(response.getEntity());
				JSONTokener jsonParser = new JSONTokener(retSrc);
				JSONObject person = (JSONObject) jsonParser.nextValue();
				try
				{
					a = person.getString("succeed");
					getMobileEquickment(mobile_num, GiveMobile, con);
				} catch (Exception e)
				{
					a = person.getString("Error");
				}
			} catch (Exception e)
			{
			}
		return a;
	}

	/**
	 * Sends only the phone and device code, then resyncs the phone's bound devices on a succeed
	 * reply, following the same pattern as CancelAuthorize.
	 */
	public String CancelAuthorizeByMobile(String mobile_num, String eq_code, String GiveMobile, Context con)//根据手机号码和设备号来删除授权记录
	{
		String a = "网络无法连接，请检查网络设置";
		try
		{
			HttpPost request = new HttpPost(CancelAuthorizeByMobileUrl);// 这个地方是写上要连接的webservice的接口地址
				request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
				// CONNECTION_TIMEOUT，超时连接时间，单位毫秒；SO_TIMEOUT，通信数据时间，单位毫秒。

				// 参数设置
				List<NameValuePair> attrList = new ArrayList<NameValuePair>();// 保存attr与值为一对的转载数据
				attrList.add(new BasicNameValuePair("mobile_num", mobile_num));
				attrList.add(new BasicNameValuePair("eq_code", eq_code));
				UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(attrList, "utf-8"); // 这里就是把参数传递给request
				request.setEntity(entity2);// 把传递方法加入到http的实例中

				org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
				org.apache.http.HttpResponse response;
				response = client.execute(request);
				String retSrc = org.apache.http.util.EntityUtils.toString(response.getEntity());
				JSONTokener jsonParser = new JSONTokener(retSrc);
				JSONObject person = (JSONObject) jsonParser.nextValue();
				Log.e("tag", "------根据手机号码和设备号来删除授权记录--------person---" + person);
				try
				{
					a = person.getString("succeed");
					getMobileEquickment(mobile_num, GiveMobile, con);
				} catch (Exception e)
				{
					a = person.getString("Error");
				}
		} catch (Exception e)
		{
		}
		return a;
	}
	
	/**
	 * Lists the grants this phone has made, in rows of AuthorizeMobile_Num, Car_name and Eq_code.
	 * Returns null for a wrong-length phone, a failed request, or an empty list, and writes
	 * nothing locally.
	 */
	public static String[][] getAuthorList(String mobile_num, Context con)// 查询授权列表
	{
		String a = "";
		String[][] b = null;
		if (mobile_num.length() != 11)
		{
			b = null;
		} else
		{
			try
			{
				// 获取Post传递的Json对象
				HttpPost request = new HttpPost(getAuthorListUrl);// 这个地方是写上要连接的webservice的接口地址
				request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
				// CONNECTION_TIMEOUT，超时连接时间，单位毫秒；SO_TIMEOUT，通信数据时间，单位毫秒。

				// 参数设置
				List<NameValuePair> attrList = new ArrayList<NameValuePair>();// 保存attr与值为一对的转载数据
				attrList.add(new BasicNameValuePair("mobile_num", mobile_num));
				UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(attrList, "utf-8"); // 这里就是把参数传递给request
				request.setEntity(entity2);// 把传递方法加入到http的实例中

				org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
				org.apache.http.HttpResponse response;
				response = client.execute(request);
				a = org.apache.http.util.EntityUtils.toString(response.getEntity());
				JSONArray jsonArray = new JSONArray(a);
				if (jsonArray.length() > 0)
				{
					b = new String[jsonArray.length()][3];
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject person = jsonArray.optJSONObject(i);
						b[i][0] = person.getString("AuthorizeMobile_Num");
						b[i][1] = person.getString("Car_name");
						b[i][2] = person.getString("Eq_code");
					}
				}
			} catch (Exception e)
			{
			}
		}
		return b;
	}
	
	/**
	 * Fetches devices that other accounts granted to mobile_num. Each row holds Eq_code,
	 * Factory_code, Car_name, AuthorizeMobile_Num and Mobile_Num, the last being the granting
	 * phone. Each device is inserted or updated in DeviceDB, keyed by code, mobile_num and
	 * granting phone. The StudentDB row of AuthorizeMobile_Num is then created, or its
	 * authorize-code list is set to the codes gathered so far. Returns null for a wrong-length
	 * phone, a failed request, or an empty list.
	 */
	public static String[][] getOtherGivemeEquickment(String mobile_num, Context con)//查询用户被授权的设备
	{
		String EqList = null;
		String a = "";
		String[][] b = null;
		if (mobile_num.length() != 11)
		{
			b = null;
		} else
		{
			try
			{
				// 获取Post传递的Json对象
				HttpPost request = new HttpPost(getOtherGivemeEquickmentUrl);// 这个地方是写上要连接的webservice的接口地址
				request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
				// CONNECTION_TIMEOUT，超时连接时间，单位毫秒；SO_TIMEOUT，通信数据时间，单位毫秒。

				// 参数设置
				List<NameValuePair> attrList = new ArrayList<NameValuePair>();// 保存attr与值为一对的转载数据
				attrList.add(new BasicNameValuePair("mobile_num", mobile_num));
				UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(attrList, "utf-8"); // 这里就是把参数传递给request
				request.setEntity(entity2);// 把传递方法加入到http的实例中

				org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
				org.apache.http.HttpResponse response;
				response = client.execute(request);
				a = org.apache.http.util.EntityUtils.toString(response.getEntity());
				JSONArray jsonArray = new JSONArray(a);
				if (jsonArray.length() > 0)
				{
					b = new String[jsonArray.length()][5];
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject person = jsonArray.optJSONObject(i);
						Log.e("tag", "--得到授权的设备--------person-"+person);
						b[i][0] = person.getString("Eq_code");
						b[i][1] = person.getString("Factory_code");
						b[i][2] = person.getString("Car_name");
						b[i][3] = person.getString("AuthorizeMobile_Num");
						b[i][4] = person.getString("Mobile_Num");

						// Gathered across all rows. Rows X then Y make the stored list "X" after
						// the first row and "X@@Y" after the second, so the last write holds every
						// code.
						if (EqList != null)// 把设备号连起来
						{
							EqList += ("@@" + b[i][0]);
						} else
						{
							EqList = b[i][0];
						}
						
						// Declared outside the try so the cursor can be closed after either the
						// normal path or the fallback update.
						Cursor student=null;
						try
						{
							student = DeviceDB.queryStudentbyPhoneByGive(con, b[i][0],mobile_num, b[i][4]);
							if (student.getCount() == 0)//如果未插入过该设备记录，则新增设备信息
							{
								DeviceDB.addstuByOtherMobile(con, b[i][0], b[i][2], b[i][1], mobile_num, b[i][4]);// 新增设备信息
							} else//如果该设备在我设备列表存在，修改该设备所属
							{
								DeviceDB.edituser_nameByGive(con, b[i][0], b[i][2], mobile_num, b[i][4]);// 修改设备信息
							}
						} catch (Exception e1)
						{
							e1.printStackTrace();
							// If the lookup or count throws, the code updates rather than inserts,
							// matching the fallback in getMobileEquickment.
							DeviceDB.edituser_nameByGive(con, b[i][0], b[i][2], mobile_num, b[i][4]);// 修改设备信息
						}
						student.close();
						try
						{
							Log.e("tag", "--得到授权的设备------被授权的账号--result[i][3]-"+b[i][3]);
							Cursor cu = StudentDB.queryStudent(con, b[i][3]);
							Log.e("aaa", "查询被他人授权的   用户："+ cu.getCount());
							if (cu.getCount() == 0)//有些软件未登陆过，在此添加记录
							{
								// The new row has an empty password, an avatar path built from
								// mobile_num, and the current device code in two fields. Later
								// rows for the same account find this row and take the else
								// branch, which writes the accumulated list.
								StudentDB.addstu(con, b[i][3], "", "", "", "", "", "", "", "/storage/sdcard0/helpcar/"
										+ mobile_num + ".png",b[i][0], b[i][0], "");
							}else
							{
								Log.e("tag", "--被授权的码------s--"+EqList);
								StudentDB.editauthorizeCode(con, b[i][3], EqList);
							}
							cu.close();
						} catch (Exception e1)
						{
							e1.printStackTrace();
						}
					}
				}else
				{
					if (a.equals("[]"))
					{
						// On an exact "[]" reply the authorize-code list of mobile_num itself is
						// cleared, not that of any authorized account.
						StudentDB.editauthorizeCode(con, mobile_num, "");
					}
				}
			} catch (Exception e)
			{
				if (a.equals("[]"))
				{
					// As in getMobileEquickment, the list is cleared only if the raw body "[]" was
					// read before the exception.
					StudentDB.editauthorizeCode(con, mobile_num, "");
				}
			}
		}
		return b;
	}
}
