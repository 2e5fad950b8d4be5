/*
 * Gson-mapped root holding the categories list and config; Lombok generates accessors, and @Expose
 * marks both fields.
 */
package io.valvaro.audiobooks.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Main {

	@SerializedName("categories")
	@Expose
	private List<Category> categories = null;
	@SerializedName("config")
	@Expose
	private Config config;

}
