package io.valvaro.audiobooks.models;

import c.e.c.x.a_2;
import c.e.c.x.c_2;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Main {

	@c_2("categories")
	@a_2
	private List<Category> categories = null;
	@c_2("config")
	@a_2
	private Config2 config;

}
