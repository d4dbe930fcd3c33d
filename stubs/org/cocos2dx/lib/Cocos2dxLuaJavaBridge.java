package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Cocos2d-x engine's Lua bridge, that is for the game's Lua side: there is no
 * Lua here, so every call is printed and kept in {@link #received}, and the retain count of each
 * function id is kept in {@link #retainCounts}.
 */
public class Cocos2dxLuaJavaBridge {
	/** What Lua received, oldest first: the function id or global name, then the string. */
	public static final List<String[]> received = new ArrayList<String[]>();
	public static final Map<Integer, Integer> retainCounts = new HashMap<Integer, Integer>();

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		return receive(String.valueOf(luaFunctionId), value);
	}

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		return receive(luaFunctionName, value);
	}

	public static int retainLuaFunction(int luaFunctionId) {
		return count(luaFunctionId, 1);
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		return count(luaFunctionId, -1);
	}

	private static synchronized int receive(String target, String value) {
		System.out.println("Lua " + target + " <- " + value);
		received.add(new String[]{target, value});
		return 0;
	}

	private static synchronized int count(int luaFunctionId, int change) {
		Integer old = retainCounts.get(luaFunctionId);
		int now = (old == null ? 0 : old) + change;
		retainCounts.put(luaFunctionId, now);
		return now;
	}
}
