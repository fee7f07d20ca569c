/*
 * Holds one topic-list response: a code string, a list of per-item entries and one header
 * description, each reached through plain getters and setters. The two entry types are non-static
 * inner classes, so each instance belongs to an enclosing TopicListModel and Java code can only
 * create one through an existing outer instance. No field is validated, parsed or defaulted, so
 * any getter returns null until its setter has been called.
 */
package com.cylario.software.entity;

import java.util.List;

public class TopicListModel {
	String code;
	/**
	 * One TopicListEachModel per list item, in the order the list was set; null until setTopicData
	 * is called.
	 */
	List<TopicListEachModel> topicData;
	/**
	 * Single header record describing the topic as a whole, separate from the per-item list.
	 */
	TopicListHeadDetailModel modData;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<TopicListEachModel> getTopicData() {
		return topicData;
	}

	public void setTopicData(List<TopicListEachModel> topicData) {
		this.topicData = topicData;
	}

	public TopicListHeadDetailModel getModData() {
		return modData;
	}

	public void setModData(TopicListHeadDetailModel modData) {
		this.modData = modData;
	}

	/**
	 * 构造每一个单元的数据结构 
	 */
	public class TopicListEachModel {
		String id;
		String title;
		String des;
		String create_at;
		String timeTip;
        /**
         * Read and comment counts are kept as strings, so callers must parse them before doing
         * arithmetic.
         */
        String read_num;
        String cmt_num;
        String alias;
        String user_logo;
        
		public String getUser_logo() {
			return user_logo;
		}

		public void setUser_logo(String user_logo) {
			this.user_logo = user_logo;
		}

		public String getAlias() {
			return alias;
		}

		public void setAlias(String alias) {
			this.alias = alias;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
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

		public String getCreate_at() {
			return create_at;
		}

		public void setCreate_at(String create_at) {
			this.create_at = create_at;
		}

		public String getTimeTip() {
			return timeTip;
		}

		public void setTimeTip(String timeTip) {
			this.timeTip = timeTip;
		}

		public String getRead_num() {
			return read_num;
		}

		public void setRead_num(String read_num) {
			this.read_num = read_num;
		}

		public String getCmt_num() {
			return cmt_num;
		}

		public void setCmt_num(String cmt_num) {
			this.cmt_num = cmt_num;
		}
        
	}

	/**
	 * 构造顶部大头专题描述数据
	 */
	public class TopicListHeadDetailModel {
		/**
		 * Fields of the header record; like the item fields they are all strings, including sort
		 * and the attention count.
		 */
		String id;
		String logo;
		String name;
		String des;
		String attention_id;
		String topic;
		String create_at;
		String sort;
		String is_attention;
		String attention_num;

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

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDes() {
			return des;
		}

		public void setDes(String des) {
			this.des = des;
		}

		public String getAttention_id() {
			return attention_id;
		}

		public void setAttention_id(String attention_id) {
			this.attention_id = attention_id;
		}

		public String getTopic() {
			return topic;
		}

		/**
		 * The argument is named topic_num but is stored in topic, the same value getTopic returns.
		 */
		public void setTopic(String topic_num) {
			this.topic = topic_num;
		}

		public String getCreate_at() {
			return create_at;
		}

		public void setCreate_at(String create_at) {
			this.create_at = create_at;
		}

		public String getSort() {
			return sort;
		}

		public void setSort(String sort) {
			this.sort = sort;
		}

		public String getIs_attention() {
			return is_attention;
		}

		public void setIs_attention(String is_attention) {
			this.is_attention = is_attention;
		}

		public String getAttention_num() {
			return attention_num;
		}

		public void setAttention_num(String attention_num) {
			this.attention_num = attention_num;
		}

	}
}
