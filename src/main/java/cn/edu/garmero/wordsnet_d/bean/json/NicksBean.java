package cn.edu.garmero.wordsnet_d.bean.json;

import java.util.List;

/**
 * Holds a public list of nickname strings and nothing else.
 */
public class NicksBean {
	public List<String> nicknames;
	
}
