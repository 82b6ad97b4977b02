package aat.pl.nms.Commands;

/**
 * IO list answer; IsExistIO finds an entry by Path, with null matching a null Path.
 */
public class ServerIOList {
	
	public ServerIOInfo[] ListIOInfo;

  public boolean IsExistIO(String name){

    for(ServerIOInfo cIo : ListIOInfo){
      if(cIo.Path == null ? name == null : cIo.Path.equals(name)){
        return true;
      }
    }
    return false;
  }

}
