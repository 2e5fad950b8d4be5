/*
 * Catalogue settings: the token MainActivity stores for Disk requests, and the version it compares
 * with versionCode.
 */
package io.valvaro.audiobooks.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Config {

	@SerializedName("token")
	@Expose
	private String token;
	@SerializedName("version")
	@Expose
	private int version;

}
