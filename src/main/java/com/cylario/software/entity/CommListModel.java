/*
 * Plain holder for the community home response: one list of modules and two lists of posts, each
 * filled through its setter and returned unchanged by its getter. The two nested classes give the
 * element types; because they are static, they can be created without an enclosing CommListModel
 * instance.
 */
package com.cylario.software.entity;

import java.util.List;

/**
 * 社区首页(/cmtyapp)，由fastjson解析：模块cmtyMod，热帖hotsNote，最新帖newsNote。
 */
public class CommListModel {
	/**
	 * Null until a setter runs. The getters return this same list object, so a caller that changes
	 * the list also changes this model.
	 */
	private List<cmtyModModel> cmtyMod;
	/**
	 * Hot and newest posts share NoteModel as their element type, so code that reads one list can
	 * read the other the same way.
	 */
	private List<NoteModel> hotsNote;
	private List<NoteModel> newsNote;

	public List<cmtyModModel> getCmtyMod() {
		return cmtyMod;
	}

	public void setCmtyMod(List<cmtyModModel> cmtyMod) {
		this.cmtyMod = cmtyMod;
	}

	public List<NoteModel> getHotsNote() {
		return hotsNote;
	}

	public void setHotsNote(List<NoteModel> hotsNote) {
		this.hotsNote = hotsNote;
	}

	public List<NoteModel> getNewsNote() {
		return newsNote;
	}

	public void setNewsNote(List<NoteModel> newsNote) {
		this.newsNote = newsNote;
	}

	/**
	 * 社区模块
	 */
	public static class cmtyModModel {
		private String id;
		private String logo;
		private String name;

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
	}

	/**
	 * 帖子
	 */
	public static class NoteModel {
		private String id;
		/**
		 * The getter and setter names keep the same underscore (getUser_logo), so binding by
		 * property name sees the property as user_logo.
		 */
		private String user_logo;
		private String title;
		private String create_at;
		/**
		 * Counts are stored as strings, so nothing is parsed here and a value that was never set
		 * stays null rather than 0.
		 */
		private String read_num;
		private String cmt_num;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getUser_logo() {
			return user_logo;
		}

		public void setUser_logo(String user_logo) {
			this.user_logo = user_logo;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getCreate_at() {
			return create_at;
		}

		public void setCreate_at(String create_at) {
			this.create_at = create_at;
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
}
