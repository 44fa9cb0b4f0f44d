/*
 * Pairs an int value with a display name. toString returns the name, so components that render
 * items through toString show it, while getData returns the value.
 */
package common;

public class IntStringClass{
	int data;
	String name;
	
	public IntStringClass(int i, String st){
		data= i;
		name= st;
	}
	void putData(int i){
		data=i;
	}
	void putName(String st){
		name=st;
	}

	public int getData(){
		return data;
	}

    public String toString(){
    	return name;
    }
}
