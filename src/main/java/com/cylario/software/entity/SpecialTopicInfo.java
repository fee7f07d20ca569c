/*
 * Serializable data holder for one special topic, with a no-arg constructor and a getter and
 * setter per field.
 */
package com.cylario.software.entity;

import java.io.Serializable;

/**
 * Every field is a String, so default Java serialization covers the object, and values such as
 * num, sort, publish_at and the is_ flags stay unparsed text that callers must convert or compare
 * themselves.
 */
public class SpecialTopicInfo implements Serializable{
	private String id;//专题ID
	private String logo;//专题头像
	private String title;//专题标题
	private String des;//专题介绍
	private String publish_at;//专题发布时间
	private String is_commend;//是否推荐
	private String is_display;//是否在专题列表中展示
	private String is_firstpage;
	private String sort;//排序
	private String a_id;//业务ID
	private String num;//数量
	
	/**
	 * The no-arg constructor lets an instance be created empty and filled through the setters.
	 */
	public SpecialTopicInfo(){}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getPublish_at() {
		return publish_at;
	}

	public void setPublish_at(String publish_at) {
		this.publish_at = publish_at;
	}

	public String getIs_commend() {
		return is_commend;
	}

	public void setIs_commend(String is_commend) {
		this.is_commend = is_commend;
	}

	public String getIs_display() {
		return is_display;
	}

	public void setIs_display(String is_display) {
		this.is_display = is_display;
	}

	public String getIs_firstpage() {
		return is_firstpage;
	}

	public void setIs_firstpage(String is_firstpage) {
		this.is_firstpage = is_firstpage;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getA_id() {
		return a_id;
	}

	public void setA_id(String a_id) {
		this.a_id = a_id;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
