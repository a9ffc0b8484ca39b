package org.example;

public class Greeting {
	public static String text() {
		return "Hello from the example";
	}

	public static void main(String[] args) {
		System.out.println(text());
	}
}
