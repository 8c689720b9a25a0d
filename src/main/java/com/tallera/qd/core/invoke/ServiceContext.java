/*
 * A HashMap that doubles as a layered lookup. Three nested maps are created at construction, the
 * put helpers write into them, and get searches the top level first and then each section. OUT
 * receives outside parameters, BO receives context values, and AR receives action results. toMap
 * flattens the three sections, and deepClone starts a new context from selected names. The current
 * service and action are recorded only for toString.
 */
package com.tallera.qd.core.invoke;

import com.tallera.qd.core.factory.ActionDefinition;
import com.tallera.qd.core.factory.ServiceDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务执行上下文.
 * <p>
 * 顶层保存三个分区: "OUT" 外部参数, "BO" 执行上下文, "AR" action执行结果; 其他顶层条目(如MyBatisDaoImpl放入的
 * "pageParameter")也保留在顶层. {@link #get(Object)} 先找顶层条目, 再依次找 AR, BO, OUT 分区, 因此以本对象作为
 * MyBatis参数(#{x}, OGNL)或表达式根对象时, 能看到请求参数、上下文和之前action的结果.
 * </p>
 */
public class ServiceContext extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public static final String OUT = "OUT";
	public static final String BO = "BO";
	public static final String AR = "AR";

	/** 当前服务定义 */
	private transient ServiceDefinition currentSD;
	/** 当前action定义 */
	private transient ActionDefinition currentAD;
	/** 是否内部(java代码)使用 */
	private boolean innerUse;

	/**
	 * The sections are ordinary top-level entries, so a plain put of "OUT", "BO" or "AR" would
	 * replace a whole section.
	 */
	protected ServiceContext() {
		super.put(OUT, new HashMap<String, Object>());
		super.put(BO, new HashMap<String, Object>());
		super.put(AR, new HashMap<String, Object>());
	}

	public static ServiceContext of() {
		return new ServiceContext();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> section(String name) {
		// Unchecked cast: a non-map value stored under a section key would fail here with
		// ClassCastException.
		return (Map<String, Object>) super.get(name);
	}

	/**
	 * 先找顶层条目, 再依次找 AR, BO, OUT 分区
	 */
	@Override
	public Object get(Object key) {
		// containsKey is used rather than a null test, so a top-level key mapped to null still
		// hides any section value.
		if (super.containsKey(key)) {
			return super.get(key);
		}
		// For example, with "id" present in both AR and OUT, the AR value wins; a key found
		// nowhere gives null.
		for (String name : new String[] { AR, BO, OUT }) {
			Map<String, Object> section = section(name);
			if (section.containsKey(key)) {
				return section.get(key);
			}
		}
		return null;
	}

	public Object getDirect(String key) {
		// Same lookup as get, but typed to String keys.
		return get(key);
	}

	/**
	 * 接收外部参数
	 */
	public void receiveOutParams(Map<String, Object> outParams) {
		// Existing keys are overwritten; a null map makes putAll throw NullPointerException.
		section(OUT).putAll(outParams);
	}

	public void putExecuteContext(String key, Object value) {
		section(BO).put(key, value);
	}

	public void putActionResult(String key, Object value) {
		section(AR).put(key, value);
	}

	/**
	 * 结果的各列直接并入action结果; 查询无记录(null)时不放入
	 */
	public void putActionResult(Map<String, Object> results) {
		if (results != null) {
			// Each column becomes its own AR key, overwriting any earlier action's result with the
			// same column name.
			section(AR).putAll(results);
		}
	}

	public Map<String, Object> getAllActionResults() {
		// Returns the live AR map, so changes made through it affect later lookups.
		return section(AR);
	}

	/**
	 * 平铺所有分区的值, 同名时 AR 优先于 BO, BO 优先于 OUT
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>();
		map.putAll(section(OUT));
		map.putAll(section(BO));
		// Later putAll calls win. For example, "x" = 1 in OUT and "x" = 2 in AR gives 2. Extra
		// top-level entries are not included.
		map.putAll(section(AR));
		return map;
	}

	/**
	 * 新建上下文, 只带有指定名称的值(作为外部参数)
	 */
	public ServiceContext deepClone(List<String> names) {
		// The clone gets fresh sections and a copy of innerUse only; the current service and
		// action are not copied. Values are shared by reference.
		ServiceContext clone = of();
		clone.innerUse = innerUse;
		for (String name : names) {
			// get searches every layer, so a parent's AR value can become an OUT parameter of the
			// child.
			Object value = get(name);
			if (value != null) {
				// Names that resolve to null are skipped, so the child cannot tell "absent" from
				// "null".
				clone.section(OUT).put(name, value);
			}
		}
		return clone;
	}

	public void receiveSD(ServiceDefinition sd) {
		this.currentSD = sd;
	}

	public void receiveAD(ActionDefinition ad) {
		this.currentAD = ad;
	}

	public void setInnerUse(boolean innerUse) {
		this.innerUse = innerUse;
	}

	@Override
	public String toString() {
		return "ServiceContext [service=" + (currentSD == null ? null : currentSD.getId())
				+ ", action=" + (currentAD == null ? null : currentAD.getName())
				+ ", innerUse=" + innerUse + ", " + super.toString() + "]";
	}
}
