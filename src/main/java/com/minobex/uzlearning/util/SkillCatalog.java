package com.minobex.uzlearning.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Chinese names of the skill codes (S1 to S4) and micro-skill codes (Question.subskill) the server
 * sends.
 */
public class SkillCatalog {

	/**
	 * Skill and micro-skill codes share one map, so isSkillCode is true for both "S1" and "S1-1".
	 * Any other string is unknown.
	 */
	private static final Map<String, String> NAMES = new HashMap<String, String>();

	static {
		NAMES.put("S1", "听力");
		NAMES.put("S2", "阅读");
		NAMES.put("S3", "语言运用");
		NAMES.put("S4", "写作");
		NAMES.put("S1-1", "听取细节信息");
		NAMES.put("S1-2", "理解主旨大意");
		NAMES.put("S2-1", "获取细节信息");
		NAMES.put("S2-2", "推理判断");
		NAMES.put("S3-1", "词汇运用");
		NAMES.put("S3-2", "语法运用");
		NAMES.put("S4-1", "句子写作");
		NAMES.put("S4-2", "短文写作");
	}

	/**
	 * Null for an unknown code.
	 */
	public static String getSkillName(String code) {
		return NAMES.get(code);
	}

	public static boolean isSkillCode(String code) {
		return NAMES.containsKey(code);
	}
}
