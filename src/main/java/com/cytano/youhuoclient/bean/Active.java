/*
 * Plain data holder for a part-time task, with task, company, wage, place, radius and time fields.
 * No field has a setter except state and servertime, so everything else is only read after the
 * object is filled. Boxed fields such as wage and the times stay null when never set, while
 * primitive ones such as cid and status read 0.
 */
package com.cytano.youhuoclient.bean;

/**
 * 兼职任务
 */
public class Active {
	private Integer id;
	private int cid;
	private Integer gid;
	private String title;
	private String cname;
	private String cicon;
	private String keyword;
	private Double wage;
	private int sign;
	private int quota;
	private int views;
	private String work_address;
	private String material_address;
	private double lat;
	private double lng;
	private double material_lat;
	private double material_lng;
	private double scope;
	private double start_scope;
	private String info;
	private String remind;
	/**
	 * Task progress id; ActiveStatus.getStatusById turns it into an enum and gives null for ids
	 * outside 4 to 7, including the default 0.
	 */
	private int status;
	/**
	 * This user's state in the task, an ActiveState id from 0 to 12; the default 0 maps to
	 * NOAPPLY.
	 */
	private int state;
	private Integer work_time;
	private Integer work_over;
	private Integer material_time;
	private Integer material_over;
	private Integer sign_end;
	private Integer add_time;
	private Integer servertime;

	public Integer getId() {
		return id;
	}

	public int getCid() {
		return cid;
	}

	public Integer getGid() {
		return gid;
	}

	public String getTitle() {
		return title;
	}

	public String getCname() {
		return cname;
	}

	public String getCicon() {
		return cicon;
	}

	public String getKeyword() {
		return keyword;
	}

	public Double getWage() {
		return wage;
	}

	public int getSign() {
		return sign;
	}

	public int getQuota() {
		return quota;
	}

	public int getViews() {
		return views;
	}

	public String getWork_address() {
		return work_address;
	}

	public String getMaterial_address() {
		return material_address;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public double getMaterial_lat() {
		return material_lat;
	}

	public double getMaterial_lng() {
		return material_lng;
	}

	public double getScope() {
		return scope;
	}

	public double getStart_scope() {
		return start_scope;
	}

	public String getInfo() {
		return info;
	}

	public String getRemind() {
		return remind;
	}

	public int getStatus() {
		return status;
	}

	public int getState() {
		return state;
	}

	/**
	 * Lets the state change on an existing object without building a new Active.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public Integer getWork_time() {
		return work_time;
	}

	public Integer getWork_over() {
		return work_over;
	}

	public Integer getMaterial_time() {
		return material_time;
	}

	public Integer getMaterial_over() {
		return material_over;
	}

	public Integer getSign_end() {
		return sign_end;
	}

	public Integer getAdd_time() {
		return add_time;
	}

	public Integer getServertime() {
		return servertime;
	}

	public void setServertime(Integer servertime) {
		this.servertime = servertime;
	}
}
