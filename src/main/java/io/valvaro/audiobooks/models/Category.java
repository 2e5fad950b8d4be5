/*
 * One catalogue category, whose id MainActivity copies onto each of its books. Lombok generates
 * the accessors, and books starts as an empty list.
 */
package io.valvaro.audiobooks.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Category {

	@SerializedName("id")
	@Expose
	private String id;
	@SerializedName("name")
	@Expose
	private String name;
	@SerializedName("books")
	@Expose
	private ArrayList<Book> books = new ArrayList<>();

}
