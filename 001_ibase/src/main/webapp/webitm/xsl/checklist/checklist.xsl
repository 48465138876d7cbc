<?xml version="1.0" encoding="UTF-8"?>
<!-- A checklist (E12ChecklistEJB.getChecklistInfo: ROOT holding ACT_DETAIL entries) as an HTML table, one row per
     activity; TRANSFORM_XML_DATA applies it to the XML it is given. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/">
		<table border="1">
			<tr><th>Activity</th><th>Description</th><th>Role</th><th>Level</th></tr>
			<xsl:for-each select="//ACT_DETAIL">
				<tr>
					<td><xsl:value-of select="ACT_CODE"/></td>
					<td><xsl:value-of select="DESCR"/></td>
					<td><xsl:value-of select="ROLE_CODE"/></td>
					<td><xsl:value-of select="TRACK_LEVEL"/></td>
				</tr>
			</xsl:for-each>
		</table>
	</xsl:template>
</xsl:stylesheet>
