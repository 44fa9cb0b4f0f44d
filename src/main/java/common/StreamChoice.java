/*
 * Pairs an int stream number with a name shown in a combo box; StationList compares getData with
 * the stream field.
 */
package common;

public class StreamChoice 
{
    int data;
    String name;

    public StreamChoice(int newData, String newName)
    {
        data = newData;
        name = newName;
    }
    void putData(int newData) 
    {
      data = newData;
    }

    void putName(String newName) 
    {
      name = newName;
    }

    public int getData() 
    {
        return data;
    }

    public String toString() 
    {
      String ret = Integer.toString(data);

      // Pads one-digit numbers for alignment: data 5, name x gives Stream  5>x.
      if (data < 10)
        ret = " " + ret;

      return "Stream " + ret + ">" + name;
    }
}
