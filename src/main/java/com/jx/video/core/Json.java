package com.jx.video.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json {

	private JSONObject _object;
	private JSONObject _params;
	private JSONArray _datas;

	/**
	 * 构造器
	 */
	public Json() {
		_object = null;
		_params = null;
		_datas = null;
		Clear();
	}
	
	/**
	 * 清空数据接口
	 */
	public void Clear() {
		_object = new JSONObject();
		_params = new JSONObject();
		_datas = new JSONArray();
		try {
			_object.put("version", 0);
			_object.put("kind", 0);
			_object.put("sessionId", "0");
			_object.put("params", _params);
			_params.put("data", _datas);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置客户ID
	 * 
	 * @param sSession
	 *            客户ID
	 */
	public void setSessionId(String sSession) {
		try {
			_object.put("sessionId", sSession);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取客户ID
	 * 
	 * @return String 客户ID
	 */
	public String SessionId() {
		try {
			if (!_object.isNull("sessionId")) {
				return _object.getString("sessionId");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "0";
	}

	/**
	 * 设置JSON版本号
	 * 
	 * @param nVersion
	 *            JSON版本号
	 */
	public void setVersion(int nVersion) {
		try {
			_object.put("version", nVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取JSON版本号
	 * 
	 * @return int JSON版本号
	 */
	public int Version() {
		try {
			if (!_object.isNull("version")) {
				return _object.getInt("version");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 设置服务类型
	 * 
	 * @param nKind
	 *            服务类型
	 */
	public void setKind(int nKind) {
		try {
			_object.put("kind", nKind);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取服务类型
	 * 
	 * @return int 服务类型
	 */
	public int Kind() {
		try {
			if (!_object.isNull("kind")) {
				return _object.getInt("kind");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 设置API
	 * 
	 * @param sApi
	 *            API字符串
	 */
	public void setApi(String sApi) {
		try {
			_object.put("api", sApi);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取API
	 * 
	 * @return String API字符串
	 */
	public String Api() {
		try {
			if (!_object.isNull("api")) {
				return _object.getString("api");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 设置返回码
	 * 
	 * @param nCode
	 *            返回码
	 */
	public void setCode(int nCode) {
		try {
			_params.put("code", nCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取返回码
	 * 
	 * @return int 返回码
	 */
	public int Code() {
		try {
			if (!_params.isNull("code")) {
				return _params.getInt("code");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 设置返回码信息
	 * 
	 * @param sMsg
	 *            返回码信息
	 */
	public void setMsg(String sMsg) {
		try {
			_params.put("msg", sMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取返回码信息
	 * 
	 * @return String 返回码信息
	 */
	public String Msg() {
		try {
			if (!_params.isNull("msg")) {
				return _params.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * json包数据转string
	 * 
	 * @return String json包转换后的字符串
	 */
	@Override
	public String toString() {
		return _object.toString();
	}

	/**
	 * 设置参数
	 * 
	 * @param par
	 *            参数名称
	 * @param value
	 *            参数值
	 */
	public void setParams(final String par, Object value) {
		try {
			_params.put(par, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取参数
	 * 
	 * @param par
	 *            参数名称
	 * @return Object 参数值
	 */
	public Object Params(final String par) {
		try {
			if (!_params.isNull(par)) {
				return _params.get(par);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 设置数据内容
	 * 
	 * @param par
	 *            参数名称
	 * @param value
	 *            参数值
	 */
	public void setData(final String par, Object value) {
		setData(0, par, value);
	}

	/**
	 * 设置数据内容
	 * 
	 * @param index
	 *            json包里数据的索引位置
	 * @param par
	 *            参数名称
	 * @param value
	 *            参数值
	 */
	public void setData(int index, final String par, Object value) {
		try {
			JSONObject _obj;
			if (_datas.isNull(index)) {
				_obj = new JSONObject();
				_datas.put(index, _obj);
			} else {
				_obj = _datas.getJSONObject(index);
			}
			_obj.put(par, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取参数
	 * 
	 * @param par
	 *            参数名称
	 * @return Object 参数值
	 */
	public Object Data(final String par) {
		return Data(0, par);
	}

	/**
	 * 获取参数
	 * 
	 * @param index
	 *            json包里数据的索引位置
	 * @param par
	 *            参数名称
	 * @return Object 参数值
	 */
	public Object Data(int index, final String par) {
		try {
			if (!_datas.isNull(index)) {
				if (!_datas.getJSONObject(index).isNull(par)) {
					return _datas.getJSONObject(index).get(par);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取参数
	 * 
	 * @param index
	 *            json包里数据的索引位置
	 * @return Object 参数值
	 */
	public Object Data(int index) {
		try {
			if (!_datas.isNull(index)) {
				return _datas.getJSONObject(index);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取json包数据数组
	 */
	public JSONArray Data() {
		return _datas;
	}

	/**
	 * json包数据内容长度
	 * 
	 * @return int json包数据内容长度
	 */
	public int DataSize() {
		return _datas.length();
	}

	/**
	 * 从socket接收的字符串转换成json包格式，并赋值给自身数据
	 * 
	 * @param s
	 *            要转换的字符串
	 * @return boolean true:成功,false:失败
	 */
	public boolean fromString(String s) {
		boolean success = false;
		try {
			JSONObject obj = new JSONObject(s);
			if (obj != null) {
				_object = obj;
				if (!_object.isNull("params")) {
					_params = _object.getJSONObject("params");
				}
				if (!_params.isNull("data")) {
					_datas = _params.getJSONArray("data");
				}
				success = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}
}
